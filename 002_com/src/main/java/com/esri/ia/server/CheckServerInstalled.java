/*
 * Detects an ArcGIS Server install already at the chosen install directory and flags it with
 * $SERVER_INSTALLED$ and a message for the user.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckServerInstalled extends CustomCodeAction {
    private static final String INSTALL_MESSAGE = 
        MiscUtils.getResourceBundleString("CHECKING_IF_SERVER_IS_INSTALLED...");
    private static final String UNINSTALL_MESSAGE = "";

    public CheckServerInstalled() {
    }

    // Install Actions
    public final void install(InstallerProxy ip) {
        String sInstallDir = 
            ip.substitute("$USER_INSTALL_DIR$");
        System.out.println("[CheckServerInstalled][install]  Install Directory: " + sInstallDir);
        
        // Both uninstaller paths must exist under $USER_INSTALL_DIR$. If either is missing nothing
        // is set, so the two variables keep any earlier values rather than being cleared.
        if ((new File(sInstallDir + "/.Setup/UninstallArcGISServer")).exists() &&
            (new File(sInstallDir + "/scripts/uninstallArcGISServer")).exists()) {
            ip.setVariable("$SERVER_INSTALLED$", "true");
            // The two bundle strings are joined directly, with no separator added between them.
            ip.setVariable("$SERVER_INSTALLED_TEXT$",
                           MiscUtils.getResourceBundleString("THIS_SETUP_HAS_DETECTED_THAT_ARCGIS_SERVER_IS_INSTALLED_AT_THE_INSTALL_LOCATION_YOU_SELECTED.") +
                           MiscUtils.getResourceBundleString("THIS_SETUP_MAY_NOT_BE_INSTALLED_TO_THAT_SAME_LOCATION.__PLEASE_SELECT_A_DIFFERENT_INSTALL_DIRECTORY."));
        }
    }

    // Uninstall Actions
    public void uninstall(UninstallerProxy up) {
    }

    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }



}
