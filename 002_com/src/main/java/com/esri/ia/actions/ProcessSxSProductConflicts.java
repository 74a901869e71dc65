/*
 * Turns a comma-separated list of conflicting products into a readable message and, in silent
 * mode, stops the install. The message replaces the raw list in the same installer variable, so
 * later steps see the formatted text instead of the list.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.StringTokenizer;

//----------------------------------------

public class ProcessSxSProductConflicts extends CustomCodeAction{

	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_FOR_PREVIOUS_INSTALLATION...");
	private static final String UNINSTALL_MESSAGE = "";

	public final void install(InstallerProxy ip) {
		String sConflictTxt = "";
		String sAppList = ip.substitute("$ZC_PRODUCT_CONFLICT_TXT$");
		// An empty list means there are no conflicts, and the variable is left untouched.
		if (! "".equals(sAppList) ) {
			sConflictTxt = MiscUtils.getResourceBundleString("THE_FOLLOWING_CONFLICTING_PRODUCTS_EXIST_ON_YOUR_MACHINE")+":\n\n";
			// Tokens are not trimmed, and empty entries are skipped, so "A,,B" yields the lines
			// "A" and "B".
			StringTokenizer tAppList = new StringTokenizer(sAppList, ",");
			while( tAppList.hasMoreTokens() ) {
					String sToken = tAppList.nextToken();
					sConflictTxt += sToken +"\n";
			}
			sConflictTxt += "\n"+ MiscUtils.getResourceBundleString("TO_INSTALL") +" "+ ip.substitute("$PRODUCT_NAME_VISIBLE$") +" "+ MiscUtils.getResourceBundleString("YOU_MUST_REMOVE_THE_CONFLICTING_PRODUCTS.");

			ip.setVariable("$ZC_PRODUCT_CONFLICT_TXT$", sConflictTxt);

			// Any UI mode containing SILENT logs the message and aborts with exit code 1. Other
			// modes only set the variable.
			if ( ip.substitute("$INSTALLER_UI$").indexOf("SILENT") > -1 ) {
				MiscUtils.logError(ip, "CheckSxSProductConflicts", sConflictTxt, 96);
				ip.abortInstallation( 1 );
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
