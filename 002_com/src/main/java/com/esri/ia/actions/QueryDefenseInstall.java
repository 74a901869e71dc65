/*
 * During uninstall of MOLE or Military Analyst, looks up the other product's install directory in
 * the ESRI properties file and publishes it in an installer variable. Each branch clears its
 * variable first, so an old value does not survive when the other product is absent. The keys read
 * here have the Z_<product>_INSTALL_DIR form that RegisterProductInstallDir writes. install does
 * nothing.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

//----------------------------------------
public class QueryDefenseInstall extends CustomCodeAction{

	private static final String INSTALL_MESSAGE = "";
	private static final String UNINSTALL_MESSAGE = "";

	public final void install(InstallerProxy ip) {}

	public final void uninstall(UninstallerProxy up) {
		String sPropFile = MiscUtils.getESRIPropFilePath(up);
        System.out.println("[QueryDefenseInstall][install] Checking for other Defense products.");
        String sProduct = up.substitute("$PRODUCT_NAME$");
		// Only these two product names are handled; for any other product, no variable is set or
		// cleared.
		if ( sProduct.equals("MOLE") ) {
			System.out.println("[QueryDefenseInstall][install] Product is MOLE, checking for Military Analyst.");
			up.setVariable("$MILITARY_ANALYST_INSTALL_FOUND$","");
			String sMAInstallDir = PropFileUtils.getProperty( sPropFile, "Z_MilitaryAnalyst_INSTALL_DIR" );
			// An empty property value is treated as not found, which leaves the variable empty.
			if ( ! "".equals( sMAInstallDir ) ) {
				System.out.println("[QueryDefenseInstall][install] Military Analyst Install Dir found at " + sMAInstallDir );
				up.setVariable("$MILITARY_ANALYST_INSTALL_FOUND$",sMAInstallDir);
			} else { System.out.println("[QueryDefenseInstall][install] Military Analyst Install Dir not found.");}
		}
		if ( sProduct.equals("MilitaryAnalyst") ) {
			System.out.println("[QueryDefenseInstall][install] Product is Military Analyst, checking for MOLE.");
			up.setVariable("$MOLE_INSTALL_FOUND$","");
			String sMOLEInstallDir = PropFileUtils.getProperty( sPropFile, "Z_MOLE_INSTALL_DIR" );
			if ( ! "".equals( sMOLEInstallDir ) ) {
				System.out.println("[QueryDefenseInstall][install] MOLE Install Dir found at " + sMOLEInstallDir );
				up.setVariable("$MOLE_INSTALL_FOUND$",sMOLEInstallDir);
			} else {System.out.println("[QueryDefenseInstall][install] MOLE Install Dir not found.");}
		}
	}

	public final String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}

	public final String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}

}
