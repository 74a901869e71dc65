/*
 * Keeps a shared DevKit reference count in DevKit.properties under the DevKit home that the ESRI
 * properties file names. Install adds a "product:machine" reference, refreshes the recorded
 * merge-module list, and, except for ArcIMSJavaADF, marks the runtime mode in Engine.properties.
 * Uninstall removes the same reference unless the product is ArcGISServer. The machine name comes
 * from "uname -n" once, when the class loads, so install and uninstall build the reference from
 * the same command.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MergeModuleManagerDevKit;
import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.esri.ia.utils.RefCountUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * <p>Title: IncrementRefCount_DevKit.java. </p>
 */

public class IncrementRefCount_DevKit extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("INCREMENTING_DEVKIT_REF_COUNT...");
    private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("DECREMENTING_DEVKIT_REF_COUNT...");
	// The machine name is part of each product's ref entry
    private static String sMachineName = MiscUtils.runCommand(false, "uname -n");

    public final void install(InstallerProxy ip)
    {
        String sPropFile = MiscUtils.getESRIPropFilePath(ip);
        String sProductName = ip.substitute("$PRODUCT_NAME$");

	// The ref-count file is resolved from Z_DEVKIT_HOME each time, so install and uninstall find
	// it from the same property.
	String sRefCountPropFile = PropFileUtils.getProperty(sPropFile, "Z_DEVKIT_HOME") + "/.Setup/DevKit.properties" ;

        System.out.println("[IncrementRefCount_DevKit][install] Incrementing DevKit Ref Count for " + sProductName + " in " + sRefCountPropFile);
	
        // The entry key joins product and machine, for example "ArcObjectsSDKJava:host1". This
        // lets one product installed from several machines keep separate references.
        RefCountUtils.incrementRefCount(sRefCountPropFile,  sProductName + ":" + sMachineName , "Z_DEVKIT_REFS", "Z_DEVKIT_REFCOUNT");

	// merge modules
        String sInstalledMergeModules = PropFileUtils.getProperty(sRefCountPropFile, "Z_DEVKIT_MM");
        // The stored Z_DEVKIT_MM value is passed in and the returned string is written back, so
        // whatever it held before is the input for this update.
        sInstalledMergeModules = MergeModuleManagerDevKit.referenceInstalledMergeModules(sInstalledMergeModules);
        PropFileUtils.setProperty(sRefCountPropFile, "Z_DEVKIT_MM", sInstalledMergeModules);
	
	// Record the DevKit runtime mode in the Engine properties
	if (!sProductName.equals("ArcIMSJavaADF") )
	{
            // The Engine file is found through Z_ENGINE_HOME, which is separate from the DevKit
            // home.
            String sEngineRefCountPropFile = PropFileUtils.getProperty(sPropFile, "Z_ENGINE_HOME") + "/.Setup/Engine.properties" ;
	    // The key takes its suffix from the mode; with $Z_MW_MODE$ set to "enterprise" it writes
	    // Z_MW_DevKit_enterprise=true.
	    PropFileUtils.setProperty(sEngineRefCountPropFile, "Z_MW_DevKit_" + ip.substitute("$Z_MW_MODE$"), "true");
	}
    }

    public final void uninstall(UninstallerProxy up)
    {
        String sPropFile = MiscUtils.getESRIPropFilePath(up);
        String sProductName =  up.substitute("$PRODUCT_NAME$");
        
        // ArcGISServer does not decrement the DevKit ref count
        if ( !"ArcGISServer".equals(sProductName) ) 
        {
            // Same file path and key form as install, so the reference removed is the one that
            // install added for this product and machine.
            String sRefCountPropFile = PropFileUtils.getProperty(sPropFile, "Z_DEVKIT_HOME") + "/.Setup/DevKit.properties" ;
            System.out.println("[IncrementRefCount_DevKit][uninstall] Decrementing DevKit Ref Count for " + sProductName + " in " + sRefCountPropFile);
            RefCountUtils.decrementRefCount(sRefCountPropFile, sProductName + ":" + sMachineName, "Z_DEVKIT_REFS", "Z_DEVKIT_REFCOUNT");
        }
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
