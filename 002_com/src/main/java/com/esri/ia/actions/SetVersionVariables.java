/*
 * Writes the major, base and service-pack version variables back to the installer as trimmed
 * strings, so later substitutions of them carry no surrounding whitespace. Uninstall and both
 * status messages do nothing.
 */
package com.esri.ia.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Handles install and uninstall set up changes to version variables
 */
public class SetVersionVariables extends CustomCodeAction {

  private final static String INSTALL_MESSAGE = "";
  private final static String UNINSTALL_MESSAGE = "";

  public final void install(InstallerProxy ip) {
	  //Get rid of any extra spaces
	  String sMajorVersion = ip.substitute("$MAJOR_VERSION$").trim();
	  String sBaseVersion = ip.substitute("$BASE_VERSION$").trim();
	  String sSPVersion = ip.substitute("$SP_VERSION_NUMBER$").trim();
	  // Each value overwrites the same variable it was read from, so this action must run before
	  // other actions that substitute these variables.
	  ip.setVariable("$MAJOR_VERSION$", sMajorVersion);
	  System.out.println("[SetVersionVariables][install] Set MAJOR_VERSION to: " + sMajorVersion);
	  ip.setVariable("$BASE_VERSION$", sBaseVersion);
	  System.out.println("[SetVersionVariables][install] Set BASE_VERSION to: " + sBaseVersion);
	  ip.setVariable("$SP_VERSION_NUMBER$", sSPVersion);
	  System.out.println("[SetVersionVariables][install] Set SP_VERSION_NUMBER to: " + sSPVersion);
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
