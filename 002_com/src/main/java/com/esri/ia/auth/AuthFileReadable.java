package com.esri.ia.auth;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * The implementation of the custom action
 ** sets variable $Z_AUTH_FILE_READABLE$ for user
 * selected file properly.
 *
 */
public class AuthFileReadable extends CustomCodeAction {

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

        boolean bOk = false;
        String sTempPath = ip.substitute("$Z_AUTH_FILE_PATH$");
        String sTempFile = ip.substitute("$Z_AUTH_FILE$");
        if (!sTempPath.endsWith("/")) {
            sTempPath += "/";
        }
        String sFilename = sTempPath + sTempFile;
        File fileTemp = new File(sFilename);

        bOk = fileTemp.canRead();

        if (bOk) {
            ip.setVariable("$Z_AUTH_FILE_READABLE$", "yes");
        } else {
            ip.setVariable("$Z_AUTH_FILE_READABLE$", "no");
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
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
