package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetServerUserHome
	extends CustomCodeAction {
    
	private static final String INSTALL_MESSAGE = "";
	private static final String UNINSTALL_MESSAGE = "";
    
	public final void install(InstallerProxy ip) {
        
		// Query and grab server user's home directory
		ip.setVariable("$SRV_USER_HOME$", MiscUtils.getUserHome(ip));
        
	} //end install(InstallerProxy ip)
    
	public void uninstall(UninstallerProxy up) {
	} // end public void uninstall(UninstallerProxy)
    
	public final String getInstallStatusMessage() {
		return (INSTALL_MESSAGE);
	} // end public final String getInstallStatusMessage()
    
	public final String getUninstallStatusMessage() {
		return (UNINSTALL_MESSAGE);
	} // end public final String getUninstallStatusMessage()
    
}
