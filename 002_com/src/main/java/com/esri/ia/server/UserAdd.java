/*
 * Creates an operating-system user during installation, with a home directory under the install
 * directory's servercore/.Server folder and the first login shell found on the machine. On Linux,
 * useradd -m builds the home. Elsewhere the code creates the home itself, runs useradd, then
 * chowns it. Any output from useradd is treated as failure, logged, and stored in
 * $USER_CREATION_FAILED$. Uninstall does nothing.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class UserAdd
	extends CustomCodeAction {

	private static final String INSTALL_MESSAGE 	= MiscUtils.getResourceBundleString("ADDING_NEW_USER...");
	private static final String UNINSTALL_MESSAGE = "";

	public final void install(InstallerProxy ip) {
	
		String sUser				= ip.substitute("$USERADD$");
		String sHomeDir 		= ip.substitute("$USER_INSTALL_DIR$") + "/servercore/.Server";
		String sResult			= "";
		String sShell			= "";
		
		// Default to /bin/sh
		if(new File("/bin/bash").exists()) {
			sShell = "/bin/bash";
		} else if(new File("/bin/csh").exists()) {
			sShell = "/bin/csh";
		} else if(new File("/bin/tcsh").exists()) {
			sShell = "/bin/tcsh";
		} else if(new File("/bin/pfcsh").exists()) {
			sShell = "/bin/pfcsh";
		} else if(new File("/bin/zsh").exists()) {
			sShell = "/bin/zsh";
		} else {
			sShell = "/bin/sh";
		} // end if(...)
		
		// The match is exact, so any other os.name value takes the else branch.
		if("Linux".equals(System.getProperty("os.name"))) {

			// Only the parent .Server folder is made here, because useradd -m creates the per-user
			// directory.
			if(!new File(sHomeDir).exists()) {
				MiscUtils.runCommand("mkdir -p " + shellQuote(sHomeDir));
			} // end if(!new File(sHomeDir).exists())
			
			sResult = MiscUtils.runCommand(true, "useradd -m -d " + shellQuote(sHomeDir + "/" + sUser) + " -s " + sShell + " -g nobody " + shellQuote(sUser));

		} else {

			sHomeDir += "/" + sUser;
			if(!new File(sHomeDir).exists()) {
				MiscUtils.runCommand("mkdir -p " + shellQuote(sHomeDir));
			} // end if(!new File(sHomeDir).exists())
			
			sResult = MiscUtils.runCommand(true, "useradd -d " + shellQuote(sHomeDir) + " -s " + sShell + " -g nobody " + shellQuote(sUser));
			MiscUtils.runCommand(true, "chown " + shellQuote(sUser) + " " + shellQuote(sHomeDir));
			
		} // end if("Linux".equals(System.getProperty("os.name")))

		// Empty output means success; any text, even a warning, counts as failure.
		if(!"".equals(sResult)) {
			MiscUtils.logError(ip, "UserAdd", "The useradd process failed for user " + sUser + " :\t" + sResult, 96);
			System.out.println("[CheckHosts][checkHosts] User creation failed for user " + sUser + " :\t" + sResult);
			ip.setVariable("$USER_CREATION_FAILED$", sResult);
		} // end if(!"".equals(sResult))

	} // end install(InstallerProxy ip)

	/**
	 * Each embedded quote becomes '\'' (close, escaped quote, reopen), so a'b yields 'a'\''b' and
	 * the shell sees one literal word.
	 */
	static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	public void uninstall(UninstallerProxy up) {
	} // end public void uninstall(UninstallerProxy)

	public final String getInstallStatusMessage() {
		return (INSTALL_MESSAGE);
	} // end public final String getInstallStatusMessage()

	public final String getUninstallStatusMessage() {
		return (UNINSTALL_MESSAGE);
	} // end public final String getUninstallStatusMessage()

}
