/*
 * Decides at uninstall whether the user's ~/.arcgis folder may be removed. For any product outside
 * the four listed, nosxs_uninstall counts the subfolders of ~/.arcgis twice and takes the
 * difference as the number of hidden subfolders. If that number is at most one, it sets
 * $Z_REMOVE_DOT_ARCGIS$ to "true". Otherwise it sets it to "false" and points $Z_DOT_ARCGIS_DIR$
 * at this machine's hidden folder. For the four listed names neither variable is set.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class UninstallDotArcgis extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("UNINSTALL_.ARCGIS_...");

  
  public void install(InstallerProxy ip) {

  }

  public final void uninstall(UninstallerProxy up) {
	  
	  String sProduct = up.substitute("$PRODUCT_NAME$");
	  
	  if (!sProduct.equals("ArcGISEngineRT") && 
			  !sProduct.equals("ArcReader") && 
			  !sProduct.equals("ArcObjectsSDKCPP") && 
			  !sProduct.equals("ArcObjectsSDKJava")){
                    
		  nosxs_uninstall(up);
	  }

  }

  /**
   * Counts the subfolders of fDir; plain files are never counted, and hidden folders count only
   * when checkHidden is true.
   */
  static int countDirs(File fDir, boolean checkHidden) {
	  System.out.println("[UninstallDotArcGIS][CountDirs] Value of File fDir = " + fDir.getPath());
	  System.out.println("[UninstallDotArcGIS][CountDirs] Value of boolean checkHidden = " + checkHidden);
	  int total = 0;
	  // File.list returns null when fDir is missing, is not a directory, or cannot be read. That
	  // case is turned into an empty array, so the count is 0.
	  String[] files = fDir.list();
	  String thisDir = fDir.getPath();
	  File fTemp = null;
	  
	  // directory missing or unreadable
	  if (files == null) {
		  files = new String[0];
	  }
	  
	  for (int i = 0; i < files.length; i++) {
		  fTemp = new File(thisDir + "/" + files[i]);
		  
		  if (fTemp.isDirectory()) {
			  // On Unix, isHidden is true for names starting with ".".
			  if (fTemp.isHidden()) {
				  if (checkHidden) {
					  total++;
				  }
			  } else {
				  total++;
			  }  
		  }
	  }

	  System.out.println("[UninstallDotArcGIS][CountDirs] Returning value of int total = " + total);
	  return total;
  }
  
  public final String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public final String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }

	private void nosxs_uninstall(UninstallerProxy up){
		
		String sHome = up.substitute("$UNIX_USER_HOME$");
		File fDotArcgis = new File(sHome + "/.arcgis");
		
		int iWithHidden = countDirs(fDotArcgis, true);
		int iWithoutHidden = countDirs(fDotArcgis, false);
		// Example: visible "a" and "b" plus hidden ".h1" and ".h2" give 4 - 2 = 2, so ~/.arcgis is
		// kept.
		int iResult = iWithHidden - iWithoutHidden;
		
		String sPath = "";
		
		// A missing ~/.arcgis counts 0 - 0 = 0 and is also marked for removal.
		if (iResult<=1){
			// at most one hidden dir found
			up.setVariable("$Z_REMOVE_DOT_ARCGIS$", "true");
			System.out.println("[UninstallDotArcgis][uninstall] Setting $Z_REMOVE_DOT_ARCGIS$ to 'true'");
			System.out.println("[UninstallDotArcgis][uninstall] Value of $Z_REMOVE_DOT_ARCGIS$ = '" + up.substitute("$Z_REMOVE_DOT_ARCGIS$") + "'");
		}
		else{
			// The folder is "~/.arcgis/." followed by the output of `uname -n`; empty output
			// leaves the path ending in "/.arcgis/.".
			sPath = up.substitute("$UNIX_USER_HOME$") + "/.arcgis/." + MiscUtils.runCommand(false, "uname -n");
			up.setVariable("$Z_DOT_ARCGIS_DIR$", sPath);
			System.out.println("[UninstallDotArcgis][uninstall] Setting $Z_DOT_ARCGIS_DIR$ to " + sPath);
			up.setVariable("$Z_REMOVE_DOT_ARCGIS$", "false");
			System.out.println("[UninstallDotArcgis][uninstall] Setting $Z_REMOVE_DOT_ARCGIS$ to 'false'");
		}
	}
}
