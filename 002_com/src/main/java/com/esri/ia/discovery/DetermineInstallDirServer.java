package com.esri.ia.discovery;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;

/**
 * Normalizes $USER_INSTALL_DIR$ so it always ends in "/arcgis/server". For example, "/opt" becomes
 * "/opt/arcgis/server", "/opt/arcgis" gets "/server" appended, and "/opt/arcgis/server" stays as
 * it is.
 */
public class DetermineInstallDirServer extends CustomCodeAction{

	private final static String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("DETERMINING_INSTALL_DIR");
	private static final String UNINSTALL_MESSAGE = "";

        @Override
	public final void install(com.zerog.ia.api.pub.InstallerProxy ip){
            String sUserInstallDir = ip.substitute("$USER_INSTALL_DIR$");

            System.out.println ("[DetermineInstallDirServer][install] InstallDir from IA: " + sUserInstallDir);

            // Does the path end with /arcgis or /arcgis/server? Trailing slashes are dropped first,
            // so "/opt/arcgis/" counts as "/opt/arcgis".
            sUserInstallDir = sUserInstallDir.replaceAll("/+$", "");
            if (!sUserInstallDir.endsWith("/arcgis") && !sUserInstallDir.endsWith("/arcgis/server"))
                sUserInstallDir = sUserInstallDir + "/arcgis";

            // Does the path still need to have an additional /server added to it?
            if (!sUserInstallDir.endsWith("/server"))
                sUserInstallDir = sUserInstallDir + "/server";

            // Writing the result back to the same variable is idempotent, since a second run finds
            // "/arcgis/server" already present.
            ip.setVariable("$USER_INSTALL_DIR$", sUserInstallDir);

            System.out.println("[DetermineInstallDirServer][install] Set USER_INSTALL_DIR to: " + sUserInstallDir);
        }

        @Override
        public final void uninstall(com.zerog.ia.api.pub.UninstallerProxy up) {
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
