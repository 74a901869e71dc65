/*
 * On Linux, checks whether a compat RPM for the detected distribution is installed, and publishes
 * the package name and status through installer variables. install clears
 * $RPM_COMPAT_PACKAGE_NAME$ and $RPM_COMPAT_STATUS$ first, so both stay empty on other systems and
 * on unrecognised distributions. checkRPMStatus picks the package from the flavor string that
 * OsVersionUtils reports. It then presets the status to NotInstalled and sets it to Installed when
 * "rpm -q" exits with 0.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.OsVersionUtils;
import com.zerog.ia.api.pub.CustomCodeAction;

public class CheckCompatPackage extends CustomCodeAction  {

    private final static String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_LINUX_COMPAT_PACKAGES...");
    private static final String UNINSTALL_MESSAGE = "";

    @Override
    public final void install(com.zerog.ia.api.pub.InstallerProxy ip) {
        // Clearing both variables up front means a skipped check leaves empty strings rather than
        // any earlier value.
        ip.setVariable("$RPM_COMPAT_PACKAGE_NAME$", "");
        ip.setVariable("$RPM_COMPAT_STATUS$", "");

        // os.name must equal "Linux" exactly; any other value, including other Unix systems, skips
        // the RPM query.
        if ("Linux".equals(System.getProperty("os.name")))
        {
            System.out.println("[CheckCompatPackage][install] Linux OS detected.");
            checkRPMStatus(ip);
        } else {
            System.out.println("[CheckCompatPackage][install] Linux OS *not* detected.  Not checking RPM compat packages status.");
        }
    }

    public final void checkRPMStatus(com.zerog.ia.api.pub.InstallerProxy ip) {
        String sPackageName = "UndefinedPackageName-UnknownLinuxDistribution";

        // Only the flavors "RedHat" and "SUSE" map to a package name; any other flavor returns
        // before either variable is filled in.
        if ("RedHat".equals(OsVersionUtils.sLinuxFlavor()))
            sPackageName = "compat-libstdc++-296";
        else if ("SUSE".equals(OsVersionUtils.sLinuxFlavor()))
            sPackageName = "compat";
        else {
            System.out.println("[CheckCompatPackage][checkRPMStatus] Unknown Linux distribution.  Not checking RPM compat packages status.");
            return;
        }

        ip.setVariable("$RPM_COMPAT_PACKAGE_NAME$", sPackageName);
        // Preset so that any nonzero exit from the query below, such as rpm reporting the package
        // as absent, leaves the status at NotInstalled.
        ip.setVariable("$RPM_COMPAT_STATUS$", "NotInstalled");

        MiscUtils.runCommand(true, "rpm -q " + sPackageName);

        if (MiscUtils.getExitCode() == 0)
            ip.setVariable("$RPM_COMPAT_STATUS$", "Installed");

        System.out.println("[CheckCompatPackage][checkRPMStatus] Results: Distribution " + OsVersionUtils.sLinuxFlavor() + ", Package " + sPackageName + " is " + ip.substitute("$RPM_COMPAT_STATUS$"));

    }

    @Override
    public void uninstall(com.zerog.ia.api.pub.UninstallerProxy up) {
        // do nothing
    }

    @Override
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    @Override
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
