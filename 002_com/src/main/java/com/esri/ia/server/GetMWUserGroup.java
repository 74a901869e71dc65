/*
 * Looks up the primary group name of the server user named by $SRV_USER$ by running id and parsing
 * its output. It then stores that name in $SRV_USER_GROUP$ for later installer steps.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class GetMWUserGroup
	extends CustomCodeAction {
    
	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("GETTING_GROUP_ID_OF_SERVER_USER...");
	private static final String UNINSTALL_MESSAGE = "";
    
	public final void install(InstallerProxy ip) {
        
		// Run id against server user, grab GID
		String sUsername = ip.substitute("$SRV_USER$");
		String sID = MiscUtils.runCommand("id " + sUsername);
        
		// <uid=500(srvuser) gid=200(mainwin) [...]>
		// Parse out GID
		int iIndexGID = sID.indexOf("gid");
		// Takes the text from "gid" up to the first ')' after it, so "uid=500(srvuser)
		// gid=200(mainwin) ..." gives "gid=200(mainwin"; if the output has no "gid", indexOf
		// returns -1 and substring throws.
		String sGID = sID.substring(iIndexGID, sID.indexOf(')', iIndexGID));
        
		// <gid=200(mainwin>
		sGID = sGID.substring(sGID.indexOf('(') + 1);
        
		// <mainwin>
		ip.setVariable("$SRV_USER_GROUP$", sGID);
        
		System.out.println("[GetMWUserGroup][install] gid of " + sUsername + ": " + sGID);
	} // end public final void install(InstallerProxy)
    
	public void uninstall(UninstallerProxy up) {
	}
    
	public final String getInstallStatusMessage() {
		return (INSTALL_MESSAGE);
	}
    
	public final String getUninstallStatusMessage() {
		return (UNINSTALL_MESSAGE);
	}
    
}
