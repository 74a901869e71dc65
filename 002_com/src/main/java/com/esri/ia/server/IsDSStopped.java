/*
 * Checks whether the directory server process ns-slapd is running by grepping the process list. If
 * it is not running, it runs the start-slapd script, waits, and checks once more. The outcome is
 * recorded as "true" or "false" in $IS_DS_RUNNING$.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.OsVersionUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class IsDSStopped
	extends CustomCodeAction {
    
	private static final String INSTALL_MESSAGE 	= MiscUtils.getResourceBundleString("CHECKING_DIRECTORY_SERVER_STATUS...");
	private static final String UNINSTALL_MESSAGE = "";
    
	public final void install(InstallerProxy ip) {
        
		String sPSCommand = "ps -ef";
		if(MiscUtils.platformEquals("Solaris") && !OsVersionUtils.getOsVersion().equals("5.9")) {
			// On Solaris other than 5.9, the listing is limited to processes in the current zone,
			// as named by the zonename command.
			sPSCommand = "ps -f -z " + MiscUtils.runCommand(false, "zonename");
		} // end if(MiscUtils.platformEquals("Solaris") ...
        
		// Check whether the directory server process (ns-slapd) is running
		String sStatus = MiscUtils.runCommand(true, sPSCommand + " | grep ns-slapd | grep -v grep");

		// If we didn't match/didn't find it, it's down. Let's try to bounce it.
		if (!sStatus.contains("ns-slapd")) {
			// The path is quoted so an install directory containing spaces or quotes stays one
			// shell word; the three-second sleep gives the daemon time to appear before the single
			// re-check.
			MiscUtils.runCommand(true, shellQuote(ip.substitute("$USER_INSTALL_DIR$/servercore/agsidsvr/agsldap/slapd-$Z_MACHINE_NAME_SHORT$/start-slapd")));
			MiscUtils.runCommand("sleep 3");
            
			// re-check status
			sStatus = MiscUtils.runCommand(true, sPSCommand + " | grep ns-slapd | grep -v grep");
		} // end if(!sStatus.contains("ns-slapd"))
        
		if (sStatus.contains("ns-slapd")) {
			ip.setVariable("$IS_DS_RUNNING$", "true");
		} else {
			ip.setVariable("$IS_DS_RUNNING$", "false");
		} // end if(sStatus.contains("ns-slapd"))
        
	} // end public final void install(InstallerProxy)
    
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
