package com.esri.ia.auth;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * The implementation of the custom action -- 
 * attempts to add the license specified in the auth file.
 *
 */
public class AuthorizeAddLicenseAction extends CustomCodeAction {

    /**
     * The install status message.
     */
    private static final String INSTALL_MESSAGE = "";
    /**
     * The uninstall status message.
     */
    private static final String UNINSTALL_MESSAGE = "";

    /**
     * Performs the custom code action.
     * <p>
     * Do not throw any exceptions out of this method.
     */
    public final void install(InstallerProxy ip) {

        String sAuthExe = ip.substitute("$ZC_AUTH_EXE$");
        String sAuthProduct = ip.substitute("$ZC_AUTH_PRODUCT$");
        String sAuthInstallDir = ip.substitute("$ZC_AUTH_INSTALLDIR$");
        String sTempPath = ip.substitute("$Z_AUTH_FILE_PATH$");
        String sTempFile = ip.substitute("$Z_AUTH_FILE$");

        System.out.println("[AuthorizeAddLicenseAction][install] Path: " + sTempPath);
        System.out.println("[AuthorizeAddLicenseAction][install] File : " + sTempFile);
        if (!sTempPath.endsWith("/")) {
            sTempPath += "/";
        }
        String sFilename = sTempPath + sTempFile;

        String sStatus = "";

        if (!AuthorizationUtils.addLicenseFile(sAuthExe,
                sAuthInstallDir,
                sAuthProduct,
                sFilename)) {
            if (AuthorizationUtils.getExitCode() < 0) {
                sStatus = "arcimsserver: " + AuthorizationUtils.getErrorString();
            }
        }

        if ("".equals(sStatus)) {
            ip.setVariable("$Z_AUTH_STATUS$", "OK");
        } else {
            ip.setVariable("$Z_AUTH_STATUS$", sStatus);
        }
    }

    /**
     * Uninstalls a custom code action.
     * <p>
     * Do not throw any exceptions out of this method.
     */
    public void uninstall(UninstallerProxy up) {
        // nothing happens on uninstall
    }

    /**
     * Gets the status message while installing.
     * <p>
     * Do not throw any exceptions out of this method.
     *
     * @return the install status message
     */
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    /**
     * Gets the status message while uninstalling.
     * <p>
     * Do not throw any exceptions out of this method.
     *
     * @return the uninstall status message
     */
    public final  String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
