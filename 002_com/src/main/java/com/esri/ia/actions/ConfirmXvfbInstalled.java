/*
 * Looks for the Xvfb binary in three fixed paths and publishes the result to the installer as
 * $Z_XVFB_EXISTS$, together with the three paths it searched.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class ConfirmXvfbInstalled extends CustomCodeAction
{
  /**
   * The status text is looked up from the resource bundle once, when the class loads.
   */
  private static final String INSTALL_MESSAGE   = MiscUtils.getResourceBundleString("CHECKING_IF_XVFB_IS_INSTALLED...");
  private static final String UNINSTALL_MESSAGE = "";

  public final void install(InstallerProxy ip)
  {
    String sXvfbLocation1 = "/usr/X11R6/bin/Xvfb";
    String sXvfbLocation2 = "/usr/bin/X11/Xvfb";
    String sXvfbLocation3 = "/usr/bin/Xvfb";
    
    // Kept as a string because installer variables are set as text. It becomes "true" at the first
    // path that exists, and the later paths are then not checked.
    String sFound = "false";
    
    //Check if Xvfb exists in any of these locations
    if ((new File(sXvfbLocation1)).exists()) 
    {
      sFound = "true";
      System.out.println("[ConfirmXvfbInstalled][install] Xvfb found at: " + sXvfbLocation1);      
    }
    else if ((new File(sXvfbLocation2)).exists()) 
    {
      sFound = "true";
      System.out.println("[ConfirmXvfbInstalled][install] Xvfb found at: " + sXvfbLocation2);      
    }
    else if ((new File(sXvfbLocation3)).exists())
    {
      sFound = "true";
      System.out.println("[ConfirmXvfbInstalled][install] Xvfb found at: " + sXvfbLocation3);      
    }
    else 
    {
      System.out.println("[ConfirmXvfbInstalled][install] Xvfb not found!" + " Setting Z_XVFB_EXISTS to false.");      
    }

    //Update variable Z_XVFB_EXISTS
    ip.setVariable("$Z_XVFB_EXISTS$",sFound);
      
    // The searched paths are published whether or not Xvfb was found, so they sit beside the
    // $Z_XVFB_EXISTS$ result for later installer steps.
    ip.setVariable("$Z_XVFB_LOCATION1$",sXvfbLocation1);
    ip.setVariable("$Z_XVFB_LOCATION2$",sXvfbLocation2);
    ip.setVariable("$Z_XVFB_LOCATION3$",sXvfbLocation3);
  }

  public void uninstall(UninstallerProxy up) {}
  
  public final String getInstallStatusMessage() { return INSTALL_MESSAGE;}
  public final String getUninstallStatusMessage() { return UNINSTALL_MESSAGE;}
}
