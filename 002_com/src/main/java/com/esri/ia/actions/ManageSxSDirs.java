/*
 * Creates, on install, the shared program-files directory, its CommonFiles subdirectory and a
 * license home holding an empty sysgen/keycodes file, choosing which of these to make from the
 * substituted product name. Each directory step checks the path with File.exists, runs mkdir -p
 * through MiscUtils.runCommand when it is absent, then checks again and logs an error through
 * MiscUtils.logError if it is still missing. On uninstall it reads two reference counts from a
 * properties file and removes the per-machine and versioned .arcgis folders under the user's home
 * only when those counts are zero and the folders are writable.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.RefCountUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

//----------------------------------------

public class ManageSxSDirs extends CustomCodeAction{

	/**
	 * Both status texts are looked up from the resource bundle once, when the class loads, and are
	 * returned unchanged by the two status getters.
	 */
	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CREATING_SXS_DIRS...");
	private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("REMOVING_SXS_DIRS...");

	public final void install(InstallerProxy ip) {

		String sProduct = ip.substitute("$PRODUCT_NAME$");
		String sEPF = ip.substitute("$ESRI_PROGRAM_FILES$");
		String sEPFParent = new File(sEPF).getParent();
		String sArcLicenseHome = ip.substitute("$ARCLICENSEHOME$");

		// This test and the next list the same six products, so any of them gets both the
		// program-files and CommonFiles directories, and any other product name gets neither.
		if ( sProduct.equals("ArcGISEngineRT") || sProduct.equals("ArcReader") || sProduct.equals("ArcGISServer") || sProduct.equals("ArcIMS") || sProduct.equals("ArcIMSJavaADF") || sProduct.equals("ArcGISJavaDoc") ) {
			createESRIProgramFiles( ip, sEPF, sEPFParent );
        }
		if ( sProduct.equals("ArcGISEngineRT") || sProduct.equals("ArcReader") || sProduct.equals("ArcGISServer") || sProduct.equals("ArcIMS") || sProduct.equals("ArcIMSJavaADF") || sProduct.equals("ArcGISJavaDoc")) {
			createESRICommonFiles( ip, sEPF, sEPFParent );
		}
		// Only three of those six products also get the license home and its keycodes file.
		if ( sProduct.equals("ArcGISEngineRT") || sProduct.equals("ArcGISServer") || sProduct.equals("ArcIMS") ) {
			createArcLicenseHome(ip, sArcLicenseHome, sEPFParent);
		}
	}

	//----------------------------------------

	private void createESRIProgramFiles( InstallerProxy ip, String sEPF, String sEPFParent ) {

		File fEPF = new File( sEPF );
		if ( ! fEPF.exists() ) {
			System.out.println( "[ManageSxSDirs][createESRIProgramFiles] Creating directory: " + sEPF );
			MiscUtils.runCommand( true, "mkdir -p " + sEPF );
		}
		else {
			System.out.println( "[ManageSxSDirs][createESRIProgramFiles] Directory already exists: " + sEPF );
		}
		// The second exists check shows whether mkdir -p actually produced the directory, since
		// the result of runCommand is not inspected.
		if ( ! fEPF.exists() ) {
			MiscUtils.logError( ip, "ManageSxSDirs", MiscUtils.getResourceBundleString("ERROR:_COULD_NOT_CREATE_NEW_ESRI_PROGRAM_FILES_DIRECTORY_USING")+
			                                     " mkdir -p " + sEPF + ".",  96 );
		}
	}

	//----------------------------------------

	private void createESRICommonFiles( InstallerProxy ip, String sEPF, String sEPFParent ) {
		// For example, a program-files path of /opt/esri yields /opt/esri/CommonFiles.
		String sECF = sEPF + "/CommonFiles";
		File fECF = new File( sECF );
		if ( ! fECF.exists() ) {
			System.out.println( "[ManageSxSDirs][createESRICommonFiles] Creating directory: " + sECF );
			MiscUtils.runCommand( true, "mkdir -p " + sECF );
		}
		else {
			System.out.println( "[ManageSxSDirs][createESRICommonFiles] Directory already exists: " + sECF );
		}
		if ( ! fECF.exists() ) {
			MiscUtils.logError( ip, "ManageSxSDirs", MiscUtils.getResourceBundleString("ERROR:_COULD_NOT_CREATE_NEW_ESRI_COMMON_FILES_DIRECTORY_USING")+
			                                     " mkdir -p " + sECF + ".",  96 );
		}
	}

	//----------------------------------------

	private void createArcLicenseHome( InstallerProxy ip, String sArcLicenseHome, String sEPFParent ) {
		File fArcLicenseHome = new File( sArcLicenseHome );
		if ( ! fArcLicenseHome.exists() ) {
			System.out.println( "[ManageSxSDirs][createArcLicenseHome] Creating directory: " + sArcLicenseHome );
			// Creating sysgen with -p also creates the license home itself, which is why the
			// re-check below tests the license home path.
			MiscUtils.runCommand( true, "mkdir -p " + sArcLicenseHome + "/sysgen" );
		}
		else {
			System.out.println( "[ManageSxSDirs][createArcLicenseHome] Directory already exists: " + sArcLicenseHome );
		}
		if ( ! fArcLicenseHome.exists() ) {
			MiscUtils.logError( ip, "ManageSxSDirs", MiscUtils.getResourceBundleString("ERROR:_COULD_NOT_CREATE_NEW_$ARCLICENSEHOME_DIRECTORY_USING")+
			                                     " mkdir -p " + sArcLicenseHome + ".",  96 );
		}
		// The sysgen subdirectory is made only when the license home was missing, so for an
		// existing license home createNewFile depends on sysgen already being present.
		String sSysgenKeycodes = sArcLicenseHome + "/sysgen/keycodes";
		File fKeycodes = new File ( sSysgenKeycodes );
		if ( ! fKeycodes.exists() ) {
			try {
				System.out.println( "[ManageSxSDirs][createArcLicenseHome] Creating file: " + sSysgenKeycodes );
				// createNewFile makes an empty file, and chmod then adds read and write permission
				// for all users.
				fKeycodes.createNewFile();
				MiscUtils.runCommand( "chmod +rw " + sSysgenKeycodes );
			}
			catch (IOException ioe) {
 				MiscUtils.logError( ip, "ManageSxSDirs", MiscUtils.getResourceBundleString("ERROR:_COULD_NOT_CREATE_FILE")+
 				                                     " '" + sSysgenKeycodes + "'. " +
 				                                     MiscUtils.getResourceBundleString("THIS_FILE_IS_REQUIRED_FOR_SOFTWARE_AUTHORIZATION."),
 				                                     96 );
				System.out.println( "[ManageSxSDirs][createArcLicenseHome] IOException thrown: " + ioe.getMessage() );
			}
		}
		else {
			System.out.println( "[ManageSxSDirs][createArcLicenseHome] File already exists: " + sSysgenKeycodes );
		}
	}

	//----------------------------------------

	public final void uninstall(UninstallerProxy up) {
		String sPropFile = MiscUtils.getESRIPropFilePath(up);
		int iProductRefCount = RefCountUtils.getRefCount( sPropFile, "Z_SXS_DOTARCGIS_PRODUCT_REF_COUNT" );
		int iMachineRefCount = RefCountUtils.getRefCount( sPropFile, "Z_SXS_DOTARCGIS_MACHINE_REF_COUNT" );
		// BASE_VERSION is trimmed before use, so with home /home/u and version " 10.0 " the path
		// is /home/u/.arcgis10.0.
		String sDotArcgisVersionPath = up.substitute("$UNIX_USER_HOME$") + "/.arcgis" + up.substitute("$BASE_VERSION$").trim();
		// The machine folder is a hidden subfolder named from uname -n, for example
		// /home/u/.arcgis10.0/.host1.
		String sDotArcgisVersionMachinePath = sDotArcgisVersionPath + "/." + MiscUtils.runCommand( false, "uname -n" );
		// A product count of zero gates both deletions, so the versioned folder is removed only
		// after the machine folder, and only when the machine count is also zero.
		if ( iProductRefCount == 0 && ( new File( sDotArcgisVersionMachinePath ) ).canWrite() ) {
			// Delete the per-machine folder inside the versioned .arcgis folder.
			MiscUtils.runCommand( true, "rm -rf " + sDotArcgisVersionMachinePath );
			if ( iMachineRefCount == 0 && ( new File( sDotArcgisVersionPath ) ).canWrite() ) {
				// Delete the versioned .arcgis folder.
				MiscUtils.runCommand( true, "rm -rf " + sDotArcgisVersionPath );
			}
		}
	}

	//----------------------------------------

	public final String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}

	//----------------------------------------

	public final String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}

}

//----------------------------------------
