/*
 * Asks the mwadm script under the install directory for its status; if the output contains
 * "running", it sets $IS_MWECS_RUNNING$ to "true" at once. Otherwise it runs "mwadm start", waits
 * five seconds and checks status one more time to choose between "true" and "false".
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class IsMWECSStopped
	extends CustomCodeAction {
    
	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_MAINWIN_ENTERPRISE_CORE_SERVICES_STATUS...");
	private static final String UNINSTALL_MESSAGE = "";
    
	public final void install(InstallerProxy ip) {
        
		String sFullPathToMwadm = shellQuote(ip.substitute("$USER_INSTALL_DIR$") + "/servercore/mwcore/mw/bin/mwadm");
        
		// Run this script to check status of MWECS
		String sStatus = MiscUtils.runCommand(true, sFullPathToMwadm + " status");
        
		if (sStatus.contains("running")) {
			ip.setVariable("$IS_MWECS_RUNNING$", "true");
			return;
		} // end if(sStatus.contains("running"))
        
		// If we didn't find it running, it's down. Let's try to bounce it.
		MiscUtils.runCommand(true, sFullPathToMwadm + " start");
            
		// re-check status
		MiscUtils.runCommand(true, "sleep 5");
            
		sStatus = MiscUtils.runCommand(true, sFullPathToMwadm + " status");
		if (sStatus.contains("running")) {
			ip.setVariable("$IS_MWECS_RUNNING$", "true");
		} else {
			ip.setVariable("$IS_MWECS_RUNNING$", "false");
		} // end if(sStatus.contains("running"))
        
	} // end public final void install(InstallerProxy)
    
	/**
	 * Wraps the string in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so a'b becomes 'a'\''b' and the shell reads it as one literal word.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
    
	public void uninstall(UninstallerProxy up) {
	}
    
	public final String getInstallStatusMessage() {
		return (INSTALL_MESSAGE);
	}
    
	public final String getUninstallStatusMessage() {
		return (UNINSTALL_MESSAGE);
	}
    
}
