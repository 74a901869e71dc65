/*
 * Records where a product was installed in the shared ESRI properties file and removes that record
 * on uninstall. install writes Z_<PRODUCT_NAME>_INSTALL_DIR from USER_INSTALL_DIR, together with a
 * trimmed Z_REAL_VERSION. uninstall deletes only the directory key, so Z_REAL_VERSION stays in the
 * file.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.esri.ia.utils.PropertiesFileWrapper;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

//----------------------------------------

public class RegisterProductInstallDir extends CustomCodeAction{

	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("REGISTERING_PRODUCT_INSTALL_DIR...");
	private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("UNREGISTERING_PRODUCT_INSTALL_DIR...");

	//----------------------------------------

	public final void install(InstallerProxy ip) {
		String sPropFile = MiscUtils.getESRIPropFilePath(ip);
		String sProductName = ip.substitute("$PRODUCT_NAME$");
		// Example: PRODUCT_NAME MOLE with USER_INSTALL_DIR /opt/mole writes
		// Z_MOLE_INSTALL_DIR=/opt/mole, the key that QueryDefenseInstall reads.
		PropFileUtils.setProperty( sPropFile, "Z_"+sProductName+"_INSTALL_DIR", ip.substitute("$USER_INSTALL_DIR$") );
		PropFileUtils.setProperty( sPropFile, "Z_REAL_VERSION", ip.substitute("$Z_REAL_CD_VERSION$").trim() );
	}

	//----------------------------------------

	public final void uninstall(UninstallerProxy up) {
		String sPropFile = MiscUtils.getESRIPropFilePath(up);
		// The file is edited only if it exists; otherwise uninstall does nothing. The deletion
		// takes effect only when save writes the file back.
		if ( (new File(sPropFile)).exists() ) {
			String sProductName = up.substitute("$PRODUCT_NAME$");
			PropertiesFileWrapper pfw = new PropertiesFileWrapper(sPropFile);
			pfw.deleteProperty( "Z_"+sProductName+"_INSTALL_DIR" );
			pfw.save(sPropFile);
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
