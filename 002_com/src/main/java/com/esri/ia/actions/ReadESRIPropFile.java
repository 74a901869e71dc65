/*
 * Copies every key in the ESRI properties file into installer variables at install time. install
 * calls sxs_install for the listed product names and nosxs_install for all others, and the two
 * helpers perform the same steps. Each key K becomes the variable $K$, so a value such as
 * Z_MOLE_INSTALL_DIR, written by RegisterProductInstallDir, is readable as $Z_MOLE_INSTALL_DIR$.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropertiesFileWrapper;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Enumeration;

//----------------------------------------

public class ReadESRIPropFile extends CustomCodeAction{

	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("READING_ESRI_PROPERTIES_FILE...");
	private static final String UNINSTALL_MESSAGE = "";

	//----------------------------------------

	public final void install(InstallerProxy ip) {

		String sProduct = ip.substitute("$PRODUCT_NAME$");
		if (sProduct.equals("ArcGISEngineRT") || sProduct.equals("ArcReader") || sProduct.equals("ArcObjectsSDKCPP") || sProduct.equals("ArcObjectsSDKJava") || sProduct.equals("ArcGISServer") || sProduct.equals("LicenseManager") || sProduct.equals("MOLE") || sProduct.equals("MilitaryAnalyst") || sProduct.equals("WebAdaptor") || sProduct.equals("ArcGISDataStore") || sProduct.equals("ArcGISRuntimeSDKQt") || sProduct.equals("ArcGISRuntimeSDKJava") || sProduct.equals("WebADFJava") || sProduct.equals("ArcGISPortal") ) {
			sxs_install(ip);
		} else {
			nosxs_install(ip);
		}
	}

	//----------------------------------------

	private void sxs_install(InstallerProxy ip) {
		String sPropFile = MiscUtils.getESRIPropFilePath(ip);
		// Cleared first so that the variable stays empty when no properties file exists, which
		// lets later steps tell a missing file from a found one.
		ip.setVariable("$Z_ENGINE_PROP_FILE$", "");
		File fPropFile = new File( sPropFile );
		if ( fPropFile.exists() ) {
			System.out.println( "[ReadESRIPropFile][install] ESRI prop file found at "+sPropFile );
			ip.setVariable("$Z_ENGINE_PROP_FILE$", sPropFile);
			PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
			Enumeration<?> eKeys = pfw.getKeys();
			while ( eKeys.hasMoreElements() ) {
				// Each key and its value are also echoed to standard output before the variable is
				// set.
				String sKey = eKeys.nextElement().toString();
				System.out.println( "[ReadESRIPropFile] "+sKey+"="+pfw.getProperty(sKey) );
				ip.setVariable( "$"+sKey+"$", pfw.getProperty(sKey) );
			}
		}
	}

	//----------------------------------------

	private void nosxs_install(InstallerProxy ip) {
		String sPropFile = MiscUtils.getESRIPropFilePath(ip);
		// Same steps as sxs_install: clear the variable, test for the file, then copy each key
		// into $key$.
		ip.setVariable("$Z_ENGINE_PROP_FILE$", "");
		File fPropFile = new File( sPropFile );
		if ( fPropFile.exists() ) {
			System.out.println( "[ReadESRIPropFile][install] ESRI prop file found at "+sPropFile );
			ip.setVariable("$Z_ENGINE_PROP_FILE$", sPropFile);
			PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
			Enumeration<?> eKeys = pfw.getKeys();
			while ( eKeys.hasMoreElements() ) {
				String sKey = eKeys.nextElement().toString();
				System.out.println( "[ReadESRIPropFile] "+sKey+"="+pfw.getProperty(sKey) );
				ip.setVariable( "$"+sKey+"$", pfw.getProperty(sKey) );
			}
		}
	}

	//----------------------------------------

	public void uninstall(UninstallerProxy up) {}

	//----------------------------------------

	public final String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}

	//----------------------------------------

	public final String getUninstallStatusMessage() {
		return "";
	}

}

//----------------------------------------
