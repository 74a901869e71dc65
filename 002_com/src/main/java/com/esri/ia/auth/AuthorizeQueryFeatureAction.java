package com.esri.ia.auth;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * The implementation of the custom code action. Queries the active features.
 *
 */
public class AuthorizeQueryFeatureAction extends CustomCodeAction {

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

        ip.setVariable("$Z_AUTH_FEATURES$", AuthorizationUtils.queryForFeatures(sAuthExe, sAuthInstallDir, sAuthProduct));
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
