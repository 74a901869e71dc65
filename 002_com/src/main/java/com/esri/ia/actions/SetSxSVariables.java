/*
 * Derives per-machine paths for side-by-side installs. setVars gathers the user home, the machine
 * name and the release version. It then sets $ESRI_PROGRAM_FILES$ to
 * <home>/.esriprogramfiles/<machine>, $ARCLICENSEHOME$ beneath that, and $Z_RELEASE_VERSION$.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetSxSVariables extends CustomCodeAction {

  private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("SETTING_INSTALL_VARIABLES...");
  private static final String UNINSTALL_MESSAGE = "";

  public final void install(InstallerProxy ip) {
    setVars(ip);
  }

  private void setVars(InstallerProxy ip) {

	  String sUserHome = MiscUtils.getUserHome(ip);
	  // The first source for the machine name is `uname -n`; the HOSTNAME environment variable is
	  // the fallback.
	  String sMachineName = MiscUtils.runCommand(false, "uname -n");
	  String sVersion = MiscUtils.getReleaseVersion(ip);
      String sEPFParent = "";
      String sEPF = "";
      String sArcLicenseHome = "";

      //  default machine name
      if ("".equals(sMachineName)){
    	  // use hostname
    	  sMachineName = ip.substitute("$lax.nl.env.exact_case.HOSTNAME$");
    	  // If both sources are empty, the error is logged with code 96, but the method goes on
    	  // and builds paths ending in "/.esriprogramfiles/".
    	  if ("".equals(sMachineName)){
    		  // give up
    		  MiscUtils.logError(ip, "SetSxSVariables", MiscUtils.getResourceBundleString("ERROR:_COULD_NOT_DETERMINE_SYSTEM_NAME_USING_`UNAME_-N`_OR_THE_$HOSTNAME_ENVIRONMENT_VARIABLE."), 96);
    	  }
      }
      
      // variables:
      
      // 	ESRI_PROGRAM_FILES = userhome/.esriprogramfiles/<system_name>
      
      sEPFParent = sUserHome + "/.esriprogramfiles";
	  // Example: home "/home/u" and machine "box1" give "/home/u/.esriprogramfiles/box1".
	  sEPF = sUserHome + "/.esriprogramfiles/" + sMachineName;
	  ip.setVariable("$ESRI_PROGRAM_FILES$", sEPF);
	  System.out.println("[SetSxSVariables][setVars] $ESRI_PROGRAM_FILES$ set to: " + ip.substitute("$ESRI_PROGRAM_FILES$"));
      
      
      // 	ARCLICENSEHOME = $ESRI_PROGRAM_FILES/esri/License<version>
	  sArcLicenseHome = sEPF + "/esri/License" + ip.substitute("$BASE_VERSION$").trim();
	  // With BASE_VERSION " 10.1 " this becomes "/home/u/.esriprogramfiles/box1/esri/License10.1",
	  // because the version is trimmed before it is appended.
	  ip.setVariable("$ARCLICENSEHOME$",sArcLicenseHome);
      System.out.println("[SetSxSVariables][setVars] $ARCLICENSEHOME$ set to: " + ip.substitute("$ARCLICENSEHOME$"));
      
      //   Z_RELEASE_VERSION = release version reported by MiscUtils
      
      ip.setVariable("$Z_RELEASE_VERSION$", sVersion);
      // Only the logged copy is trimmed; the stored variable keeps whatever getReleaseVersion
      // returned.
      System.out.println("[SetSxSVariables][setVars] $Z_RELEASE_VERSION$ set to: " + ip.substitute("$Z_RELEASE_VERSION$").trim());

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
