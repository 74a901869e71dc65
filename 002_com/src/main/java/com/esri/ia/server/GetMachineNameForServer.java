package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class GetMachineNameForServer
	extends CustomCodeAction {
        
	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("RETRIEVING_MACHINE_NAME_FOR_SERVER...");
	private static final String UNINSTALL_MESSAGE = "";
    
	public final void install(InstallerProxy ip) {
        
		// Get the machine name for this server. The command used differs between
		//	Solaris and Linux
        
		String sHostname = "";
        
		if(MiscUtils.platformEquals("Solaris")) {
			sHostname = MiscUtils.runCommand(false, "uname -n");
		} else {
			sHostname = MiscUtils.runCommand(false, "hostname -s");
		} // end if(MiscUtils.platformEquals("Solaris"))
        
		sHostname = sHostname.trim();
		ip.setVariable("$Z_MACHINE_NAME_FOR_SERVER$", sHostname);
		System.out.println("[GetMachineNameForServer][install] Machine name: " + sHostname);

		
		// Capture the fully-qualified domain name of the localhost
		String sFQDN = "";
		
		if(MiscUtils.platformEquals("Solaris")) {
			sFQDN = MiscUtils.runCommand(true, "/usr/sbin/nslookup " + sHostname + " | grep Name | awk '{print $2}'");
		} else {
			sFQDN = MiscUtils.runCommand(true, "/usr/bin/nslookup -sil " + sHostname + " | grep Name | awk '{print $2}'");
		} // end if(MiscUtils.platformEquals("Solaris"))
		sFQDN = sFQDN.trim();
		
		// Make sure it isn't an error message
		if(sFQDN.contains("error") || sFQDN.contains("ERROR")) {
			ip.setVariable("$Z_FQDN$", "");
		} else {
			ip.setVariable("$Z_FQDN$", sFQDN);
		} // end if(sFQDN.contains("error") || sFQDN.contains("ERROR"))
		
		System.out.println("[GetMachineNameForServer][install] Set FQDN via nslookup to: " + sFQDN);
		
		// If the nslookup failed to get us a FQDN, revert to uname
		if("".equals(ip.substitute("$Z_FQDN$"))) {
			sFQDN = MiscUtils.runCommand(false, "uname -n");
			ip.setVariable("$Z_FQDN$", sFQDN);
			System.out.println("[GetMachineNameForServer][install] Set FQDN via uname -n to: " + sFQDN);
		} // end if("".equals(ip.substitute("$Z_FQDN$")))
        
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
