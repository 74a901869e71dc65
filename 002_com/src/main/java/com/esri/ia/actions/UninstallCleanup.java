/*
 * Removes leftover runtime folders at uninstall. uninstall sends the listed product names to
 * sxs_uninstall, which works under $USER_INSTALL_DIR$ and deletes the properties file first. Every
 * other name goes to nosxs_uninstall, which works under $Z_ENGINE_HOME$, and also clears .ia_jre
 * for "ArcIMS". IOExceptions are printed and swallowed, so uninstall carries on after a failed
 * delete.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.FileUtils;
import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class UninstallCleanup extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("UNINSTALL_CLEANUP...");

  
  public void install(InstallerProxy ip) {

  }

  public final void uninstall(UninstallerProxy up) {
	  
	  String sProduct = up.substitute("$PRODUCT_NAME$");
	  
	  // The match is exact and case-sensitive. Any other value, including an empty one, takes the
	  // nosxs_uninstall path.
	  if (sProduct.equals("ArcGISEngineRT") || 
			  sProduct.equals("ArcReader") || 
			  sProduct.equals("ArcObjectsSDKCPP") || 
			  sProduct.equals("ArcObjectsSDKJava") ||
			  sProduct.equals("MOLE") ||
			  sProduct.equals("MilitaryAnalyst") ||
			  sProduct.equals("ArcGISSDS") ||
			  sProduct.equals("WebAdaptor") ||
			  sProduct.equals("LicenseManager") ||
			  sProduct.equals("ArcGISServer") ||
			  sProduct.equals("ArcGISRuntimeSDKQt") ||
			  sProduct.equals("ArcGISRuntimeSDKJava") ||
			  sProduct.equals("ArcGISPortal") ||
			  sProduct.equals("CityEngine") ||
			  sProduct.equals("ArcGISDataStore")){
		  
		  sxs_uninstall(up);
	  }
	  else{
		  nosxs_uninstall(up);
	  }

  }

  public final String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public final String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }

	private void nosxs_uninstall(UninstallerProxy up){
	  File fInstallDir = new File(up.substitute("$Z_ENGINE_HOME$"));
	  File fJavaDir = new File(up.substitute("$Z_ENGINE_HOME$/java"));
	  File fJreDir = new File(up.substitute("$Z_ENGINE_HOME$/java/jre"));
	  File fDevKitStillInstalled = new File(up.substitute("$Z_DEVKIT_HOME$/.Setup/DevKit.properties"));
	  
	  // The java folders are left alone while $Z_DEVKIT_HOME$/.Setup/DevKit.properties still
	  // exists.
	  if (!fDevKitStillInstalled.exists()){
	      try{
	    	  FileUtils.deleteDirectory(fJreDir);
	    	  // File.delete removes only an empty directory, so java goes only if jre was its last
	    	  // content; the return value is ignored.
	    	  fJavaDir.delete();
	    	  // The install folder is only scheduled for deletion when the JVM exits, and even
	    	  // then only if it is empty.
	    	  fInstallDir.deleteOnExit();     	  
	      }catch (IOException ioe){
	    	  System.out.println("[UninstallCleanup][uninstall] try/catch delete java dir");
	    	  ioe.printStackTrace();
	      }
	  }
	  String sProductName = up.substitute("$PRODUCT_NAME$");
      // This check ignores case, unlike the product test in uninstall.
      if (sProductName.equalsIgnoreCase("ArcIMS")){

          File fIAJreDir = new File(up.substitute("$Z_ENGINE_HOME$/.ia_jre"));
    	  
          try{
    	      if (fIAJreDir.exists()) {
    	    	  FileUtils.deleteDirectory(fIAJreDir);
    	      }
          } catch (IOException ioe){
System.out.println("[UninstallCleanup][uninstall] try/catch delete .iajre dir");
      	  	ioe.printStackTrace();
  	  	}
	  }
  }

  private void sxs_uninstall(UninstallerProxy up){
      String sESRIpropfile = MiscUtils.getESRIPropFilePath(up);
      File fInstallDir = new File(up.substitute("$USER_INSTALL_DIR$"));
	  File fJavaDir = new File(up.substitute("$USER_INSTALL_DIR$/java"));
	  File fJreDir = new File(up.substitute("$USER_INSTALL_DIR$/java/jre"));
	  File fSetupJreDir = new File(up.substitute("$USER_INSTALL_DIR$/.Setup/jre"));
	  File fSetupDir = new File(up.substitute("$USER_INSTALL_DIR$/.Setup"));

      System.out.println("[UninstallCleanup][uninstall] try deleting .ESRI.properties file");
      // The properties file is removed before any folder work, so it is gone even if the deletes
      // below fail.
      PropFileUtils.deletePropFile(sESRIpropfile);
      
      // .Setup is attempted only when its jre existed, and the delete succeeds only if .Setup is
      // empty afterwards.
      if (fSetupJreDir.exists()){
    	  try{
    		  FileUtils.deleteDirectory(fSetupJreDir);
    		  fSetupDir.delete();
    	  }catch (IOException ioe){
    		  System.out.println("[UninstallCleanup][uninstall] try/catch delete .Setup/jre dir");
    		  ioe.printStackTrace();
    	  }
      }

      // Runs whether or not .Setup/jre existed; the same empty-only rules for delete and
      // deleteOnExit apply.
      try{
    	  FileUtils.deleteDirectory(fJreDir);
    	  fJavaDir.delete();
    	  fInstallDir.deleteOnExit();     	  
      }catch (IOException ioe){
    	  System.out.println("[UninstallCleanup][uninstall] try/catch delete java dir");
    	  ioe.printStackTrace();
      }
  }

}
