package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class DetermineInstallDirSDS extends CustomCodeAction {
    private static final String INSTALL_MESSAGE =
        MiscUtils.getResourceBundleString("DETERMINING_INSTALL_DIR");
    private static final String UNINSTALL_MESSAGE = "";

    public DetermineInstallDirSDS() {
    }

    // Install Actions
    public final void install(InstallerProxy ip) {
        String sUserInstallDir =
            ip.substitute("$USER_INSTALL_DIR$");
        String sVersionNumber =
            ip.substitute("$SIMPLE_VERSION$").trim();

        System.out.println("[DetermineInstallDirSDS][install] " +
                           "InstallDir from IA: " + sUserInstallDir);
        // check to see if user entered a "/" at the end of Install Directory
        // remove it if found.
        if (sUserInstallDir.endsWith("/")) {
            sUserInstallDir =
                sUserInstallDir.substring(0, sUserInstallDir.length() - 1);
        }
         // if sUserInstallDir ends with "/arcgis/SDSXX/java", leave it, otherwise:
         // if sUserInstallDir ends with "/arcgis/SDSXX", add "/java", otherwise:
         // if sUserInstallDir ends with "/arcgis", add "/SDSXX/java", otherwise:
         // add "/arcgis/SDSXX/java".
        if (! sUserInstallDir.endsWith("/arcgis/SDS" + sVersionNumber + "/java")) {
            if (sUserInstallDir.endsWith("/arcgis/SDS" + sVersionNumber)) {
                sUserInstallDir = sUserInstallDir + "/java";
            } else if (sUserInstallDir.endsWith("/arcgis")) {
                sUserInstallDir = sUserInstallDir + "/SDS" + sVersionNumber + "/java";
            } else {
                sUserInstallDir =
                    sUserInstallDir + "/arcgis/SDS" + sVersionNumber + "/java";
            }
        }

            ip.setVariable("$USER_INSTALL_DIR$",
                           sUserInstallDir);
            System.out.println("[DetermineInstallDirSDS][install] " +
                               "Set USER_INSTALL_DIR to: " + sUserInstallDir);
    }

    // Uninstall Actions
    public final void uninstall(UninstallerProxy up) {
    }

    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
