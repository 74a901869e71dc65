/*
 * Keeps the Engine reference counts in Engine.properties under the Engine home that the ESRI
 * properties file names. Install adds this product and machine to the Engine count and may add it
 * to the enterprise runtime count. It then refreshes the merge-module list and records the runtime
 * mode, the build and the version. The per-product mode flag written here is what uninstall reads
 * later to decide whether to decrement the enterprise count. Uninstall decrements the Engine count
 * in every case.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MergeModuleManager;
import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.Products;
import com.esri.ia.utils.PropFileUtils;
import com.esri.ia.utils.RefCountUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * <p>Title: IncrementRefCount_Engine.java. </p>
 */

public class IncrementRefCount_Engine extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("INCREMENTING_ENGINE_REF_COUNT...");
    private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("DECREMENTING_ENGINE_REF_COUNT...");
	// The machine name is part of each product's ref entry
    private static String sMachineName = MiscUtils.runCommand(false, "uname -n");

    public final void install(InstallerProxy ip)
    {
        String sPropFile = MiscUtils.getESRIPropFilePath(ip);
        String sProductName = ip.substitute("$PRODUCT_NAME$");

	String sRefCountPropFile = PropFileUtils.getProperty(sPropFile, "Z_ENGINE_HOME") + "/.Setup/Engine.properties" ;

        System.out.println("[IncrementRefCount_Engine][install] Incrementing Engine Ref Count for " + sProductName + " in " + sRefCountPropFile);
        // The Engine reference is counted whatever the mode, before the enterprise checks.
        RefCountUtils.incrementRefCount(sRefCountPropFile,  sProductName + ":" + sMachineName, "Z_ENGINE_REFS", "Z_ENGINE_REFCOUNT");

	// Increment the enterprise runtime ref count
        if (ip.substitute("$Z_MW_MODE$" ).equalsIgnoreCase("enterprise"))
	{
		// For ArcGISServer the enterprise count is added only when $ZC_MW_ENTERPRISE_INSTALLED$
		// equals "false", ignoring case.
		if (ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServer"))
		{
			if (ip.substitute("$ZC_MW_ENTERPRISE_INSTALLED$").equalsIgnoreCase("false"))
			{
        			RefCountUtils.incrementRefCount(sRefCountPropFile,  sProductName + ":" + sMachineName, "Z_MWENT_REFS", "Z_MWENTERPRISE_REFCOUNT" );
        			System.out.println("[IncrementRefCount_Engine][install] Incrementing MW Enterprise Ref Count for " + sProductName + " in " + sRefCountPropFile);
			}
		}
		else
		{
			// Other products only increment Z_MWENTERPRISE_REFCOUNT
			// when it already holds a non-zero refcount.
			if (RefCountUtils.refCounterExists( sRefCountPropFile, "Z_MWENTERPRISE_REFCOUNT" ))
			{
				// An empty value counts as 0, and any other value must parse as an int, or
				// parseInt throws NumberFormatException.
				String sProp = PropFileUtils.getProperty(sRefCountPropFile, "Z_MWENTERPRISE_REFCOUNT" );
				int i = 0;
				if (!"".equals(sProp) )
					i = Integer.parseInt(sProp);
				// With a stored count of 0 or less, no enterprise reference is added, so other
				// products never raise this counter from zero.
				if (i > 0)
				{
        				RefCountUtils.incrementRefCount(sRefCountPropFile,  sProductName + ":" + sMachineName, "Z_MWENT_REFS", "Z_MWENTERPRISE_REFCOUNT" );
				}
        			System.out.println("[IncrementRefCount_Engine][install] Incrementing MW Enterprise Ref Count for " + sProductName + " in " + sRefCountPropFile);
			}
		}
	}

	// Reference the installed merge modules in the Engine properties
    	{
        	// The stored Z_ENGINE_MM value is the input to referenceInstalledMergeModules, and its
        	// result replaces it.
        	String sInstalledMergeModules = PropFileUtils.getProperty(sRefCountPropFile, "Z_ENGINE_MM");
        	sInstalledMergeModules = MergeModuleManager.referenceInstalledMergeModules(sInstalledMergeModules);
       		PropFileUtils.setProperty(sRefCountPropFile, "Z_ENGINE_MM", sInstalledMergeModules);
	}

	// These properties record the runtime mode ($Z_MW_MODE$) for the Engine and the product
	PropFileUtils.setProperty(sRefCountPropFile, "Z_MW_Engine_" + ip.substitute("$Z_MW_MODE$"), "true");
	// With product ArcGISServer and mode "enterprise" this writes
	// Z_MW_ArcGISServer_enterprise=true, the key that uninstall checks.
	PropFileUtils.setProperty(sRefCountPropFile, "Z_MW_" + sProductName + "_" + ip.substitute("$Z_MW_MODE$"), "true");
	// The build number comes from Products.getEngineBuildNumber for this installer and overwrites
	// any value already stored.
	PropFileUtils.setProperty(sRefCountPropFile, "Z_ENGINE_BUILD", Products.getEngineBuildNumber( ip ));
	// Surrounding whitespace is trimmed from the version before it is stored.
	PropFileUtils.setProperty(sRefCountPropFile, "Z_REAL_VERSION", ip.substitute("$Z_REAL_CD_VERSION$").trim() );
    }

    public final void uninstall(UninstallerProxy up)
    {
        String sPropFile = MiscUtils.getESRIPropFilePath(up);
        String sProductName = up.substitute("$PRODUCT_NAME$");
	String sRefCountPropFile = PropFileUtils.getProperty(sPropFile, "Z_ENGINE_HOME") + "/.Setup/Engine.properties" ;
        // This flag was written at install from the mode in use then, so it reflects that install
        // rather than the current variables.
        String sProp = PropFileUtils.getProperty(sRefCountPropFile, "Z_MW_" + sProductName + "_enterprise" );
        // The enterprise reference is removed only if the product installed in enterprise mode and
        // the counter is still present.
        if ( sProp.equalsIgnoreCase("true") && RefCountUtils.refCounterExists( sRefCountPropFile, "Z_MWENTERPRISE_REFCOUNT" ) )
        {
            RefCountUtils.decrementRefCount(sRefCountPropFile,  sProductName + ":" + sMachineName, "Z_MWENT_REFS", "Z_MWENTERPRISE_REFCOUNT" );
            System.out.println("[IncrementRefCount_Engine][uninstall] Decrementing MW Enterprise Ref Count for " + sProductName + " in " + sRefCountPropFile);
        }
        System.out.println("[IncrementRefCount_Engine][uninstall]  Decrementing Engine Ref Count for " + sProductName + " in " + sRefCountPropFile);
        // The Engine reference is removed for every product, with the same "product:machine" key
        // that install used.
        RefCountUtils.decrementRefCount(sRefCountPropFile, sProductName + ":" + sMachineName, "Z_ENGINE_REFS", "Z_ENGINE_REFCOUNT");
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
