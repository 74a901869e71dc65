/*
 * Works out which add-on features to install from the product being installed and the base
 * products found on disk. install calls setFeatures, which first turns all five TURN_ON flags off
 * and then picks a core feature and a name suffix from $PRODUCT_NAME$. It then probes for a server
 * marker file and for uninstall scripts in three product folders. Each hit adds a suffixed feature
 * name, records the folder in a USER_MAGIC_FOLDER variable and turns its flag back on. The joined
 * feature list and a found-anything flag are published last, and uninstall does nothing.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Handles install and uninstall set up changes to the Defense specific 
 * install modes
 */
public class SetDefenseFeatures extends CustomCodeAction {

	/**
	 * Status text is looked up once, at class load, from the resource bundle under this key.
	 */
	private final static String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("SETTING_INSTALL_FEATURES...");
	private final static String UNINSTALL_MESSAGE = "";

	
	/**
	 * Entry point called by the installer; all of the work is in setFeatures.
	 */
	public final void install(InstallerProxy ip){
		setFeatures(ip);
	}

	private void setFeatures(InstallerProxy ip) {
		String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String sProduct = ip.substitute("$PRODUCT_NAME$");
		System.out.println("[SetDefenseFeatures][setFeatures] Product name: " + sProduct + ", Install Dir from IA: " + sInstallDir);
		StringBuffer sDefenseFeatureSet = new StringBuffer(50);
		String sFeatureSuffix = "";
		String sValidProduct = "false";
		String sProductInstallDir = "";
		String sCmd = "";
		
		// Turning every flag off first means a flag ends up "true" only when its probe below
		// matches in this run.
		ip.setVariable("$TURN_ON_ERT_FEATURE$", "false");
		ip.setVariable("$TURN_ON_ERTJ_FEATURE$", "false");
		ip.setVariable("$TURN_ON_AOSDKC_FEATURE$", "false");
		ip.setVariable("$TURN_ON_AGS_FEATURE$", "false");
		ip.setVariable("$TURN_ON_AR_FEATURE$", "false");
		
		// Example: "MOLE" starts the list as "MOLECore" with suffix "_MOLE", so a later engine hit
		// adds ",ERT_MOLE,ERTJ_MOLE". Any other product name leaves the list empty and the suffix
		// "", so entries become ",ERT,ERTJ".
		if ("MOLE".equals(sProduct)){
			sDefenseFeatureSet.append("MOLECore");
			sFeatureSuffix = "_MOLE";
		}
		if ("MilitaryAnalyst".equals(sProduct)){
			sDefenseFeatureSet.append("MACore");
			sFeatureSuffix = "_MA";
		}
		
		// The server counts as present only if this marker file exists under
		// $UNIX_USER_HOME$/.arcgis<SIMPLE_VERSION>. The version is trimmed so stray spaces don't
		// end up in the path.
		if (new File(ip.substitute("$UNIX_USER_HOME$") + "/.arcgis" + ip.substitute("$SIMPLE_VERSION$").trim() + "/arcgis_server_installed").exists()){
			// The pipeline takes the "Core Data Directory" line from the admin status output,
			// keeps the text after the colon, and then keeps the second space-separated token, the
			// one after the leading space.
			sCmd = "mwadm status|grep \"Core Data Directory\"|cut -d: -f2|cut -d\" \" -f2";
			sProductInstallDir = MiscUtils.runCommand(true, sCmd);
			// The server is accepted only if the output contains "/servercore/mwcore". The text
			// before it is taken as the install root, e.g. "/opt/srv/servercore/mwcore/data" gives
			// "/opt/srv".
			if (sProductInstallDir.indexOf("/servercore/mwcore") >= 0 ){
				sProductInstallDir = sProductInstallDir.substring(0,sProductInstallDir.indexOf("/servercore/mwcore"));
				ip.setVariable("$USER_MAGIC_FOLDER_3$", sProductInstallDir);
				ip.setVariable("$AGS_INSTALL_DIR$", sProductInstallDir); 
				ip.setVariable("$Z_MW_MODE$", "enterprise");
				sDefenseFeatureSet.append(",AGS" + sFeatureSuffix);
				ip.setVariable("$TURN_ON_AGS_FEATURE$", "true");
				sValidProduct = "true";
				ip.setVariable("$INSTALL_OVER_SERVER$", "true");
				System.out.println("[SetDefenseFeatures][setFeatures] Server found at: " + sProductInstallDir);
			}
		}
		
		// The three probes below reuse sProductInstallDir. The empty check keeps an unset variable
		// from becoming the root path "/.Setup/...".
		sProductInstallDir = ip.substitute("$Z_ArcGISEngineRT_INSTALL_DIR$");
		if (!"".equals(sProductInstallDir) && new File(sProductInstallDir + "/.Setup/UninstallArcGISEngineRT").exists()){
			ip.setVariable("$USER_MAGIC_FOLDER_1$", sProductInstallDir);
			// A single engine hit turns on two features, ERT and ERTJ.
			sDefenseFeatureSet.append(",ERT" + sFeatureSuffix);
			ip.setVariable("$TURN_ON_ERT_FEATURE$", "true");
			sDefenseFeatureSet.append(",ERTJ" + sFeatureSuffix);
			ip.setVariable("$TURN_ON_ERTJ_FEATURE$", "true");
			sValidProduct = "true";
			System.out.println("[SetDefenseFeatures][setFeatures] Engine found at: " + sProductInstallDir);
		}
		sProductInstallDir = ip.substitute("$Z_ArcObjectsSDKCPP_INSTALL_DIR$");
		if (!"".equals(sProductInstallDir) && new File(sProductInstallDir + "/.Setup/UninstallArcObjectsSDKCPP").exists()){
			ip.setVariable("$USER_MAGIC_FOLDER_4$", sProductInstallDir);
			sDefenseFeatureSet.append(",AOSDKC" + sFeatureSuffix);
			ip.setVariable("$TURN_ON_AOSDKC_FEATURE$", "true");
			sValidProduct = "true";
			System.out.println("[SetDefenseFeatures][setFeatures] AO SDK C++ found at: " + sProductInstallDir);
		}
		sProductInstallDir = ip.substitute("$Z_ArcReader_INSTALL_DIR$");
		if (!"".equals(sProductInstallDir) && new File(sProductInstallDir + "/.Setup/UninstallArcReader").exists()){
			ip.setVariable("$USER_MAGIC_FOLDER_2$", sProductInstallDir);
			sDefenseFeatureSet.append(",AR" + sFeatureSuffix);
			ip.setVariable("$TURN_ON_AR_FEATURE$", "true");
			sValidProduct = "true";
			System.out.println("[SetDefenseFeatures][setFeatures] Reader found at: " + sProductInstallDir);
		}
		
		// Written only after every probe has run. The valid flag stays "false" unless at least one
		// probe matched.
		ip.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", sDefenseFeatureSet.toString());
		ip.setVariable("$VALID_ARCGIS_PRODUCT_INSTALLED$",sValidProduct);
		
		System.out.println("[SetDefenseFeatures][setFeatures] Product name: " + sProduct); 
		System.out.println("[SetDefenseFeatures][setFeatures] Product Install Dir: " + sInstallDir);
		System.out.println("[SetDefenseFeatures][setFeatures] Feature set: " + sDefenseFeatureSet.toString());
		System.out.println("[SetDefenseFeatures][setFeatures] Valid Product Found: " + sValidProduct);
		System.out.println("[SetDefenseFeatures][setFeatures] Product Install Dirs Found:");
		// These values are read back through the proxy, so they show what the installer holds,
		// including folders not set in this run.
		System.out.println("[SetDefenseFeatures][setFeatures]     EngineRT Install Dir: " + ip.substitute("$USER_MAGIC_FOLDER_1$"));
		System.out.println("[SetDefenseFeatures][setFeatures]     AO SDK C++ Install Dir: " + ip.substitute("$USER_MAGIC_FOLDER_4$"));
		System.out.println("[SetDefenseFeatures][setFeatures]     ArcReader Install Dir: " + ip.substitute("$USER_MAGIC_FOLDER_2$"));
		System.out.println("[SetDefenseFeatures][setFeatures]     Server Install Dir: " + ip.substitute("$USER_MAGIC_FOLDER_3$"));
		
	}

	/**
	 * Nothing is undone on uninstall.
	 */
	public void uninstall(UninstallerProxy up) {

	}

	@Override
	public final String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}

	@Override
	public final String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}

}
