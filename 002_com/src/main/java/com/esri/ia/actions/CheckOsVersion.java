package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.OsVersionUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * CheckOsVersion is a custom code action that determines the OS version of the server or client
 * machine running the installation.
 *
 */
public class CheckOsVersion extends CustomCodeAction {

    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_OPERATING_SYSTEM_VERSION...");
    private static final String UNINSTALL_MESSAGE = "";

    @Override
    public final void install( InstallerProxy ip ) {

        // Checking OS version...
        String sVersion = OsVersionUtils.getOsVersion();
        // The validity result is only printed; it neither stops the installation nor sets a
        // variable.
        boolean bValidVersion = OsVersionUtils.isValidOSVersion();

        // Report the version
        System.out.println("[CheckOsVersion] Version: " + sVersion + " --- Valid version? " + bValidVersion);

        // On other platforms $ZC_LINUX_VERSION$ is left unchanged.
        if ( MiscUtils.platformEquals("Linux") ) {
            ip.setVariable("$ZC_LINUX_VERSION$", sVersion);
        }
    }

    @Override
    public void uninstall( UninstallerProxy up ) {
    } // no operation

    @Override
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    @Override
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
