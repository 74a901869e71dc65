package com.esri.ia.server;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/*
 * This Interactive Actions code provides "CheckServerInstallDirLength" which gives to the ArcGIS
 * Server Guided Install the ability to verify that the length of the Install
 * Dir is less than or equal to 50 characters. Varibles set are:
 *   $SERVER_INSTALL_DIR_LENGTH$
 *   $SERVER_INSTALL_DIR_LENGTH_NO_APPEND$ - Install Dir path without the
 *         "/arcgis/serverXX.X" extra install characters.
 */
public class CheckServerInstallDirLength extends CustomCodeAction {
    private static final String INSTALL_MESSAGE =
        "";
    private static final String UNINSTALL_MESSAGE = "";

    public CheckServerInstallDirLength() {}

    // Install Actions

    public final void install(InstallerProxy ip) {
        // initialize variable
        ip.setVariable("$SERVER_INSTALL_DIR_LENGTH$",
                       ip.substitute("$EMPTY_STRING$"));
        
        String sInstallDir =
            ip.substitute("$USER_INSTALL_DIR$");
        
        String sArcgisAppend =
            "/arcgis/server" +
            ip.substitute("$BASE_VERSION$").trim();
        
        if (sInstallDir.endsWith(sArcgisAppend)) {
            sInstallDir =
                    sInstallDir.substring(0, sInstallDir.indexOf(sArcgisAppend));
        } else if (sInstallDir.endsWith(sArcgisAppend + "/")) {
            sInstallDir =
                    sInstallDir.substring(0, sInstallDir.indexOf(sArcgisAppend +
                                                                 "/"));
        }
        ip.setVariable("$SERVER_INSTALL_DIR_LENGTH_NO_APPEND$",
                       sInstallDir);
        System.out.println("[CheckServerInstallDirLength][install] " +
                           "Checking length of Install Dir detected as " +
                           sInstallDir);
        System.out.println("[CheckServerInstallDirLength][install] Length of Install Dir: " +
                           String.valueOf(sInstallDir.length()));
        
        if (sInstallDir.length() > 50) {
            ip.setVariable("$SERVER_INSTALL_DIR_LENGTH$",
                           sInstallDir.length());
            System.out.println("[CheckServerInstallDirLength][install] Length of Install Dir is not <= 50 characters.");
        } else {
            System.out.println("[CheckServerInstallDirLength][install] Length of Install Dir is <= 50 characters.");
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
