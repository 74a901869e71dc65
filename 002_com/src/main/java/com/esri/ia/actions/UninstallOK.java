/*
 * Runs at the start of uninstall to decide whether the shared engine and devkit components go too.
 * uninstall gets the properties file path and clears $ZC_UNINSTALL_ENGINE$ and
 * $ZC_UNINSTALL_DEVKIT$. Each flag is then set to "true" only when its reference count reads zero.
 * checkEngine and checkDevKit find each component's home in the properties file and read its count
 * from a .Setup properties file there.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.esri.ia.utils.RefCountUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Handles initial set up changes for uninstall process
 */
public class UninstallOK extends CustomCodeAction {

  private final static String INSTALL_MESSAGE = "";
  private final static String UNINSTALL_MESSAGE = "";
  
  public void install(InstallerProxy ip) {

  }

  public final void uninstall(UninstallerProxy up) {

    System.out.println("[UninstallOK][uninstall] Start");

    String sPropFile = MiscUtils.getESRIPropFilePath(up);
    
    // reset to empty
    up.setVariable("$ZC_UNINSTALL_ENGINE$", "");
    
	// The reset just before this check means an earlier "true" cannot survive once the count is
	// nonzero.
	if (checkEngine(sPropFile)){
		up.setVariable("$ZC_UNINSTALL_ENGINE$","true");
	}
	System.out.println("Uninstall Engine: " + up.substitute("$ZC_UNINSTALL_ENGINE$"));
	
    // reset to empty
    up.setVariable("$ZC_UNINSTALL_DEVKIT$", "");
    
	if (checkDevKit(sPropFile)){
		up.setVariable("$ZC_UNINSTALL_DEVKIT$","true");
	}
	System.out.println("Uninstall DevKit: " + up.substitute("$ZC_UNINSTALL_DEVKIT$"));

    System.out.println("[UninstallOK][uninstall] Finish");

  }

  /**
   * Public and static, so other actions can call it. Example: Z_ENGINE_HOME "/opt/e" reads
   * Z_ENGINE_REFCOUNT from "/opt/e/.Setup/Engine.properties".
   */
  public final static boolean checkEngine(String sPropFile){
	  // refcount checks
	  
	  String sEngineHome = PropFileUtils.getProperty(sPropFile, "Z_ENGINE_HOME");
	  String sRefCountPropFileEngine = sEngineHome + "/.Setup/Engine.properties";
	  return (RefCountUtils.getRefCount(sRefCountPropFileEngine, "Z_ENGINE_REFCOUNT") == 0);
  }

  /**
   * Same rule for the devkit, reading Z_DEVKIT_REFCOUNT from
   * <Z_DEVKIT_HOME>/.Setup/DevKit.properties; only a count of exactly 0 returns true.
   */
  public final static boolean checkDevKit(String sPropFile){
	  // refcount checks
	  
	  String sDevKitHome = PropFileUtils.getProperty(sPropFile, "Z_DEVKIT_HOME");
	  String sRefCountPropFileDevKit = sDevKitHome + "/.Setup/DevKit.properties";
	  return (RefCountUtils.getRefCount(sRefCountPropFileDevKit, "Z_DEVKIT_REFCOUNT") == 0);
  }

  public final String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public final String getUninstallStatusMessage() {
	return UNINSTALL_MESSAGE;
  }
  
}
