/*
 * Hands the chosen feature list ($CHOSEN_INSTALL_BUNDLE_LIST$) to merge-module handlers selected
 * by $PRODUCT_NAME$. The name is compared without regard to case. The checks are independent ifs
 * rather than else-ifs, so one product can trigger several handlers, and a product matching none
 * of them only logs its features.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MergeModuleManager;
import com.esri.ia.utils.MergeModuleManagerDevKit;
import com.esri.ia.utils.MergeModuleManagerServer;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * <p>Title: HandleNonTypicalFeatures.java. </p>
 */

public class HandleNonTypicalFeatures extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = "";
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip)
    {
        String sProductName = ip.substitute("$PRODUCT_NAME$");
        String sComponentList = ip.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$");

		System.out.println("[HandleNonTypicalFeatures][install] Features: " + sComponentList);

        // ArcGISServer also matches both later checks, so it gets three handler calls in order:
        // the server-specific MergeModuleManager call, then the DevKit handler, then the Server
        // handler. Only the first of these receives the installer proxy.
        if(sProductName.equalsIgnoreCase("ArcGISServer"))
            MergeModuleManager.handleArcGISServerFeatures(ip, sComponentList);

        // ArcGISEngineRT matches no later check, so handleJavaFeature is the only handler it
        // reaches.
        if(sProductName.equalsIgnoreCase("ArcGISEngineRT"))
			MergeModuleManager.handleJavaFeature(ip, sComponentList);

        // These six products pass the feature list to the DevKit merge-module manager.
        if( sProductName.equalsIgnoreCase("ArcGISServerJavaADF") || 
            sProductName.equalsIgnoreCase("ArcIMSJavaADF")       || 
            sProductName.equalsIgnoreCase("ArcGISServer")        ||
            sProductName.equalsIgnoreCase("ArcGISEngineDevKit")  ||
	    sProductName.equalsIgnoreCase("ArcObjectsSDKCPP") ||
	    sProductName.equalsIgnoreCase("ArcObjectsSDKJava")
	   )

            MergeModuleManagerDevKit.handleFeatures(sComponentList);

        // These three products are a subset of the DevKit list above, so the Server handler always
        // runs after the DevKit handler for them.
        if( sProductName.equalsIgnoreCase("ArcGISServerJavaADF") || sProductName.equalsIgnoreCase("ArcIMSJavaADF")
        || sProductName.equalsIgnoreCase("ArcGISServer") )
            MergeModuleManagerServer.handleFeatures(sComponentList);
    }

    public void uninstall(UninstallerProxy up)
    {
    }

    public final String getInstallStatusMessage()
    {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage()
    {
        return UNINSTALL_MESSAGE;
    }
}
