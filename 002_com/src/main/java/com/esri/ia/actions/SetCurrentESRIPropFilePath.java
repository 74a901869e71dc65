/*
 * At install, gets the current ESRI.properties path from MiscUtils and stores it in the installer
 * variable $ESRI_PROP_FILE_PATH$ for later actions to read; uninstall does nothing.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetCurrentESRIPropFilePath extends CustomCodeAction {
	
    /**
     * Both status messages are empty strings, so this action shows no status text.
     */
    private static final String INSTALL_MESSAGE = "";
    private static final String UNINSTALL_MESSAGE = "";
    
    public final void install(InstallerProxy ip) {
        
    	// get current ESRI.properties location
    	String sESRIPropFilePath = MiscUtils.getCurrentESRIPropFilePath(ip);
  		
    	// set var's value
    	ip.setVariable("$ESRI_PROP_FILE_PATH$", sESRIPropFilePath);
  		
    	System.out.println("[getCurrentESRIPropFilePath][install] Set ESRI_PROP_FILE_PATH to: " + sESRIPropFilePath);
  		
    }
    
    public void uninstall(UninstallerProxy up) {
    }
  
  public final String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
   }
			    
  public final String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }

}
