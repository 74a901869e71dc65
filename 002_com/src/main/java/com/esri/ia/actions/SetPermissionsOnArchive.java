/*
 * At install time, reads an archive path and a target directory from installer variables and runs
 * chmod 755 on the extracted path of each entry in that archive, directory entries included. The
 * static doIt does all the work from plain strings; uninstall does nothing. An IOException is
 * printed rather than thrown, and the archive is closed in every case.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SetPermissionsOnArchive extends CustomCodeAction {

	  private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("SETTING_TIME/DATE_STAMP...");
	  private static final String UNINSTALL_MESSAGE = "";
	  private static final String PS = File.separator;
	  
	  public final void install(InstallerProxy ip) {
		  String sArchiveName = ip.substitute("$ZC_PERM_ARCHIVE_NAME$");
		  String sArchiveTarget = ip.substitute("$ZC_PERM_ARCHIVE_TARGET$");
		  
		  doIt(sArchiveName, sArchiveTarget);
	  }

	  public static void doIt(String sZipFile, String sTargetDirectory) {
		    String sFileName = "";
		    ZipFile zfArchive = null;
		    try {
		      zfArchive = new ZipFile(sZipFile);
		      Enumeration<?> e = zfArchive.entries();
		      while (e.hasMoreElements()) {
		        ZipEntry entry = (ZipEntry) e.nextElement();
	        	// Entry names are appended unchanged, so target /opt/app with entry bin/run gives
	        	// /opt/app/bin/run.
	        	sFileName = sTargetDirectory + PS + entry.getName();
		        // Quoted for the shell, so a name with spaces reaches chmod as one path.
		        MiscUtils.runCommand(false, "chmod 755 '" + sFileName.replace("'", "'\\''") + "'");			        
		      }
		    } catch (IOException ioe) {
		      ioe.printStackTrace();
		    } finally {
		      try {
		        // Still null when the ZipFile constructor failed, so there is nothing to close.
		        if (zfArchive != null) zfArchive.close();
		      } catch (IOException ioe) {
		        ioe.printStackTrace();
		      }
		    }
		}
	  
		  
	  public void uninstall(UninstallerProxy up) {

	  }

	  /**
	   * Shown by the installer while install runs.
	   */
	  public final String getInstallStatusMessage() {
	    return INSTALL_MESSAGE;
	  }

	  public final String getUninstallStatusMessage() {
	    return UNINSTALL_MESSAGE;
	  }
	  
}
