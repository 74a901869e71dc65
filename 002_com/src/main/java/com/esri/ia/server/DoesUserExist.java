package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.regex.Pattern;

public class DoesUserExist
	extends CustomCodeAction {
    
	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_IF_SUPPLIED_USER_EXISTS...");
	private static final String UNINSTALL_MESSAGE = "";
    
	public final void install(InstallerProxy ip) {
		// Get the user name from the UI
		String sUser = ip.substitute("$CHECK_USER$");
		checkUserLength(ip, sUser);
        
		// Check if the user already exists. If so, determine if
		// ArcGIS is already installed (ESRI props file or IMS props file exists)
		if (checkUserExists(sUser)) {
			ip.setVariable("$CHECK_USER_EXISTS$", "true");
            
			// As long as user exists, look for ArcGIS products we can point to
			checkArcProductsInstalled(ip, sUser);
			ip.setVariable("$CHECK_USER_VALID$", "true");
		} else {
			checkUsernameValid(ip, sUser);
			ip.setVariable("$CHECK_USER_EXISTS$", "false");
		} // end if(checkUserExists())
        
	}
    
	private void checkUserLength(InstallerProxy ip, String sUser) {
        
		// Check username length
		if (sUser.length() <= 8) {
			ip.setVariable("$CHECK_USER_LENGTH$", "valid");
		} else {
			ip.setVariable("$CHECK_USER_LENGTH$", Integer.toString(sUser.length()));
		} // end if(sUser.length() <= 8)
	} // end private void checkUserLength(InstallerProxy, String)
    
	public final boolean checkUserExists(String sUser) {
        
		// Check to see if this username already exists.
		boolean bExists = false;
        
		bExists = MiscUtils.runCommand("id " + sUser).length() > 0;
        
		System.out.println("[DoesUserExist][checkUserExists] Username: " + sUser + " exists? " + bExists);
        
		return (bExists);
	} // end public final boolean checkUserExists()
    
	public final boolean checkUsernameValid(InstallerProxy ip, String sUser) {
        
		// Check to see if username begins with a letter, followed by at most seven
		// letters, digits, '-', '.' or '_'. Also check to make sure it isn't 'root'.
		String sPattern = "[a-zA-Z][-._0-9a-zA-Z]{0,7}";
		if ("root".equals(sUser) || !Pattern.matches(sPattern, sUser)) {
			System.out.println("[DoesUserExist][checkUsernameValid] Username " + sUser + " does not match RegEx " + sPattern);
			ip.setVariable("$CHECK_USER_VALID$", "false");
			return (false);
		} else {
			System.out.println("[DoesUserExist][checkUsernameValid] Username " + sUser + " matches RegEx " + sPattern);
			ip.setVariable("$CHECK_USER_VALID$", "true");
			return (true);
		} // end if(!Pattern.matches(...))
	} // end public final boolean checkUsernameValid().
    
	public final void checkArcProductsInstalled(InstallerProxy ip, String sUser) {
        
		// Check to see if ESRI.properties.<servername> file exists in user home.
		// If so, we can assume that ArcGIS is already installed, and default to those props.
		// If those aren't available, fall back to the ArcIMS props file.
		String sUserHome = MiscUtils.getUserHome(ip);
		String sMachineName = MiscUtils.runCommand("uname -n");
		String sESRIPropFile = sUserHome + "/ESRI.properties." + sMachineName;
		String sIMSPropFile = sUserHome + "/SetupArcIMS.properties";
        
		// First check to see if props file is available for this user
		File fESRI = new File(sESRIPropFile);
        
		if (fESRI.exists()) {
			ip.setVariable("$CHECK_USER_PROP_FOUND$", sESRIPropFile);
            
			System.out.println("[DoesUserExist][checkArcProductsInstalled] ESRI product(s) detected for " + sUser + " via " + sESRIPropFile);
		} else {
			File fIMS = new File(sIMSPropFile);
        
			if (fIMS.exists()) {
				ip.setVariable("$CHECK_USER_PROP_FOUND$", sIMSPropFile);
            
				System.out.println("[DoesUserExist][checkArcProductsInstalled] ESRI product(s) detected for " + sUser + " via " + sIMSPropFile);
			} else {
				ip.setVariable("$CHECK_USER_PROP_FOUND$", "");
            
				System.out.println("[DoesUserExist][checkArcProductsInstalled] No ESRI products detected for " + sUser);
			} // end if(fIMS.exists())
		} // end if(fESRI.exists())
	} // end public final void checkArcProductsInstalled()
    
	public void uninstall(UninstallerProxy up) {
	} // end public void uninstall(UninstallerProxy)
    
    
	public final String getInstallStatusMessage() {
		return (INSTALL_MESSAGE);
	}
    
	public final String getUninstallStatusMessage() {
		return (UNINSTALL_MESSAGE);
	}
    
}
