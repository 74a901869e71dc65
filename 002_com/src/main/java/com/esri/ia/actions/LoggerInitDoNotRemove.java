/*
 * Only writes a debug line on install and on uninstall. Its real effect is that loading the class
 * initializes the static logger from IALogger. The two status messages are looked up in the
 * resource bundle once, at class initialization, and returned unchanged on every call.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.IALogger;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import org.apache.log4j.Logger;

//------------------------------------------------------------------------------------------------------------------------
public class LoggerInitDoNotRemove extends CustomCodeAction {

    /**
     * Obtained once when the class is initialized, so the logger exists before install or
     * uninstall runs for the first time.
     */
    private static final Logger log = IALogger.getLogger();

	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("INITIALIZED_LOGGING_SYSTEM.");
	private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("INITIALIZED_LOGGING_SYSTEM.");

    @Override
	public final void install(InstallerProxy ip) {
        log.debug("Initialized logging system.");
	}

    @Override
	public final void uninstall(UninstallerProxy up) {
        log.debug("Initialized logging system.");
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
//------------------------------------------------------------------------------------------------------------------------
