/*
 * Tracks which merge modules the installer should lay down and publishes the chosen names as a
 * comma-separated $MM_INCLUDE$ value. It keeps one static boolean per module name, in a list built
 * once when the class loads. A selection comes from a product name, a full install, a partial
 * choice read from $MERGE_INCLUDE$, or server and Java feature strings. Most of these paths reset
 * the flags, apply a fixed dependency pass and then write the variable. The same shared flags
 * later drive the zip check, the disk cost estimate and the reference list, so a selection call
 * must run before those. The disk estimate also loads the modules recorded in Engine.properties
 * into shared state, which it uses to skip modules already installed.
 */
package com.esri.ia.utils;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The MM_Manager is used to set the merge module variables for the product being installed.
 * As the user makes sub-feature choices, the $MM_INCLUDE$ variable is constructed based
 * on what merge modules the sub-feature requires.
 */
public class MergeModuleManager{
	/**
 	 * The name of the merge modules we support.
	 */
    private static List <String> vMergeModuleNames = init();

	/**
	 * Set nNumberOfMM variable to the size of the vMergeModuleNames, since that's the actual number
	 * of merge modules this product uses.
	 */
	private static int nNumberOfMergeModules;

	/**
	 * Set a boolean for each merge module. bInstallMergeModule[i] relates to vMergeModuleNames[i].
	 */
    private static boolean[] bInstallMergeModule;

	/**
	 * Set this String to reference merge modules placed in Engine.properties by a previous or existing
	 * installation. This String is populated in the getInstalledMergeModules() method.
	 */
	private static String sInstalledMergeModules;

	/**
	 * Update this method to support future merge modules that need to be handled.
	 */
	static List<String> init()
	{
		// Runs once, from the initializer of vMergeModuleNames while the class loads. The sMM_
		// constants it reads are compile-time string constants, so their values are in place even
		// though they are declared at the bottom of the class. A module's position in this list is
		// its index into bInstallMergeModule, and every other method finds a module with indexOf
		// on this list. A name used elsewhere but not added here makes indexOf return -1, and the
		// array access then throws ArrayIndexOutOfBoundsException. This order is also the order in
		// which names appear in $MM_INCLUDE$.
		List<String> vLocal = new ArrayList<String>();
		vLocal.add(sMM_MWRT);
		vLocal.add(sMM_esri3DAnalyst);
		vLocal.add(sMM_esri3DSA);
		vLocal.add(sMM_esriAnimation);
		vLocal.add(sMM_esriArcReaderControl);
		vLocal.add(sMM_esriAuthorization);
		vLocal.add(sMM_esriBGLGraphics);
		vLocal.add(sMM_esriCarto);
		vLocal.add(sMM_esriControls);
		vLocal.add(sMM_esriCPPRuntime);
		vLocal.add(sMM_esriDataSourcesFile);
		vLocal.add(sMM_esriDataSourcesGDB);
		vLocal.add(sMM_esriDataSourcesNetCDF);
		vLocal.add(sMM_esriDataSourcesRaster);
		vLocal.add(sMM_esriDataSourcesSMU);
		vLocal.add(sMM_esriDisplay);
		vLocal.add(sMM_esriEngineCore);
		vLocal.add(sMM_esriFontSupport);
		vLocal.add(sMM_esriGeneralization);
		vLocal.add(sMM_esriGeoAnalyst);
		vLocal.add(sMM_esriGeoDatabase);
		vLocal.add(sMM_esriGeoDatabaseExtensions);
		vLocal.add(sMM_esriGeoDatabaseDistributed);
		vLocal.add(sMM_esriGeoDatabaseUpgrade);
		vLocal.add(sMM_esriGeometry);
		vLocal.add(sMM_esriGeoprocessing);
		vLocal.add(sMM_esriGeoStatisticalAnalyst);
		vLocal.add(sMM_esriGISClient);
		vLocal.add(sMM_esriGlobeCore);
		vLocal.add(sMM_esriImageServerSupport);
		vLocal.add(sMM_esriJava);
		vLocal.add(sMM_esriJavaNative);
		vLocal.add(sMM_esriLocation);
		vLocal.add(sMM_esriMaplex);
		vLocal.add(sMM_esriMapX);
		vLocal.add(sMM_esriNetworkAnalysis);
		vLocal.add(sMM_esriNetworkAnalyst);
		vLocal.add(sMM_esriOlbCore);
		vLocal.add(sMM_esriOlbCoreExtra);
		vLocal.add(sMM_esriOlb3DAnalyst);
		vLocal.add(sMM_esriOlbGeoStatisticalAnalyst);
		vLocal.add(sMM_esriOlbGlobeCore);
		vLocal.add(sMM_esriOlbNetworkAnalyst);
		vLocal.add(sMM_esriOlbSchematic);
		vLocal.add(sMM_esriOlbSpatialAnalyst);
		vLocal.add(sMM_esriOlbTrackingAnalyst);
		vLocal.add(sMM_esriOutput);
		vLocal.add(sMM_esriPython);
		vLocal.add(sMM_esriSchematic);
		vLocal.add(sMM_esriSDEClientSupport);
		vLocal.add(sMM_esriSDEDirectConnect);
		vLocal.add(sMM_esriServerStyleSupport);
		vLocal.add(sMM_esriSpatialAnalyst);
		vLocal.add(sMM_esriServer);
		vLocal.add(sMM_esriSystem);
		vLocal.add(sMM_esriSystemUI);
		vLocal.add(sMM_esriSystemUtility);
		vLocal.add(sMM_esriTilingSchemes);
		vLocal.add(sMM_esriTilingSchemesExtra);
		vLocal.add(sMM_esriTrackingAnalyst);
		vLocal.add(sMM_esriTrackingAnalystHelp);
		vLocal.add(sMM_esriWSCoreSupport);

		// The count and the array are assigned here rather than in field initializers. Both fields
		// are declared after vMergeModuleNames and have no initializer, so the values set during
		// init() survive. Giving either field an initializer would overwrite it once init()
		// returns. With the 62 entries added above, the count is 62.
		nNumberOfMergeModules = vLocal.size();

		// A new boolean array already holds false in every slot, so the loop below only restates
		// that. The array length equals the list size, which keeps any index i valid for both.
		bInstallMergeModule = new boolean[nNumberOfMergeModules];
		for (int i = 0; i < nNumberOfMergeModules; i++)
		{
			bInstallMergeModule[i] = false;
		}

		return vLocal;
	}

	/**
	 * This method will automatically pull in any MMs required by another MM. For instance the esriGeoAnalyst
	 * MM pulls in the esriCarto MM.
	 */
    static void pullInDependencies()
    {
		// ---------
		// esriGeoStatisticalAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoStatisticalAnalyst)])
		{
			// The blocks run once, top to bottom, and each only sets flags to true. So a block
			// sees only flags raised by the caller or by blocks above it, and a module's own block
			// must stay below every block that can select it. Nothing is ever cleared here: a
			// module the caller turned off stays off only if no rule selects it. Every name used
			// in this method must be in vMergeModuleNames, or indexOf returns -1 and the array
			// access throws.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoAnalyst)] = true;
		}

		// ---------
		// esriOlbGeoStatisticalAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbGeoStatisticalAnalyst)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCore)] = true;
		}

		// ---------
		// esri3DSA
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esri3DSA)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoprocessing)] = true;
		}

		// ---------
		// esriOlbTrackingAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbTrackingAnalyst)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCore)] = true;
		}

		// ---------
		// esriGeoDatabaseExtensions
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabaseExtensions)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabase)] = true;
		}

		// ---------
		// esriTrackingAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriTrackingAnalyst)])
		{
			// The esriOlbTrackingAnalyst block sits above this one and has already run. The
			// esriOlbCore it lists therefore comes from a later rule instead: the esriCarto set
			// here leads through esriGISClient and esriServer to esriSystem, which sets
			// esriOlbCore.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbTrackingAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriTrackingAnalystHelp)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriOlbCoreExtra
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCoreExtra)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCore)] = true;
		}

		// ---------
		// esriGeoprocessing
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoprocessing)])
		{
			// esriGeoprocessing is also set by the esri3DSA block above. Selecting only esri3DSA
			// therefore reaches this block in the same pass and pulls in these six modules.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesGDB)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesFile)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeneralization)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabaseDistributed)] = true;
		}

		// ---------
		// esriGeneralization
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeneralization)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriDataSourcesNetCDF
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesNetCDF)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesRaster)] = true;
		}

		// ---------
		// esriMaplex
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriMaplex)])
		{
			// Example: with only esriMaplex selected, this sets esriCarto. The esriCarto block
			// adds esriGISClient, esriDataSourcesFile, esriDataSourcesRaster and
			// esriGeoDatabaseDistributed. These bring in esriDataSourcesGDB, esriOutput,
			// esriGeoDatabase, esriServer, esriSDEDirectConnect, esriDisplay, esriGeometry,
			// esriSystemUI and esriSystem. esriSystem finally adds esriCPPRuntime, esriOlbCore,
			// esriSDEClientSupport, esriSystemUtility, esriWSCoreSupport and MWRT.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriSchematic
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSchematic)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbSchematic)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriAnimation
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriAnimation)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriNetworkAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriNetworkAnalyst)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbNetworkAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriOlbNetworkAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbNetworkAnalyst)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCore)] = true;
		}

		// ---------
		// esriServerStyleSupport
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriServerStyleSupport)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDisplay)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriFontSupport)] = true;
		}

		// ---------
		// esriArcReaderControl
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriArcReaderControl)])
		{
			// The blocks for these five modules all come later, so their own dependencies are
			// still applied in this pass. For example, esriGlobeCore goes on to add
			// esriOlbGlobeCore.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esri3DAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGlobeCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriControls)] = true;
		}

		// ---------
		// esriControls
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriControls)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriGlobeCore
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGlobeCore)])
		{
			// The esri3DAnalyst block follows this one, so the esri3DAnalyst set here still gets
			// esriOlb3DAnalyst and esriGeoAnalyst.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbGlobeCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esri3DAnalyst)] = true;
		}

		// ---------
		// esri3DAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esri3DAnalyst)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlb3DAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoAnalyst)] = true;
		}

		// ---------
		// esriSpatialAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSpatialAnalyst)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbSpatialAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoAnalyst)] = true;
		}

		// ---------
		// esriGeoAnalyst
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoAnalyst)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriNetworkAnalysis
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriNetworkAnalysis)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriLocation
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriLocation)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
		}

		// ---------
		// esriCarto
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)])
		{
			// Most rules above end in esriCarto. The four modules it adds lead, through the blocks
			// below, to the display, geometry and system modules.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGISClient)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesFile)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesRaster)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabaseDistributed)] = true;
		}

		// ---------
		// esriGeoDatabaseDistributed
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabaseDistributed)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesRaster)] = true;
		}

		// ---------
		// esriDataSourcesSMU
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesSMU)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesFile)] = true;
		}

		// ---------
		// esriDataSourcesRaster
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesRaster)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesGDB)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOutput)] = true;
		}

		// ---------
		// esriGISClient
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGISClient)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabase)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriServer)] = true;
		}

		// ---------
		// esriDataSourcesFile
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesFile)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabase)] = true;
		}

		// ---------
		// esriDataSourcesGDB
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesGDB)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabase)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEDirectConnect)] = true;
		}

		// ---------
		// esriGeoDatabase
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabase)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDisplay)] = true;
		}

		// ---------
		// esriOutput
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOutput)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDisplay)] = true;
		}

		// ---------
		// esriDisplay
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDisplay)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeometry)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystemUI)] = true;
		}

		// ---------
		// esriServer
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriServer)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystem)] = true;
		}

		// ---------
		// esriGeometry
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeometry)])
		{
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystem)] = true;
		}

		// ---------
		// esriSystem
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystem)])
		{
			// esriSystem is reached from both esriServer and esriGeometry. Every selection in
			// which esriCarto or esriDisplay is set therefore ends up with these six modules.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCPPRuntime)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEClientSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystemUtility)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWSCoreSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_MWRT)] = true;
		}

		// ---------
		// esriSDEDirectConnect
		if (bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEDirectConnect)])
		{
			// This is the last rule, so esriSDEClientSupport has no block that runs after it.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEClientSupport)] = true;
		}
    }


	/**
	 * Users will choose either a complete install or a selective install. A complete install
	 * selects every merge module.
	 */
    public static void setFullInstall(InstallerProxy ip)
    {
        //dummy initialization - all merge modules are installed
		for (int i = 0; i < nNumberOfMergeModules; i++)
		{
			// No dependency pass is needed here because every flag is already true.
			bInstallMergeModule[i] = true;
		}

        // Writes $MM_INCLUDE$ with every module name. setProductInstall calls this, then clears
        // some flags and writes the variable again, so in that path this value is only
        // intermediate.
        setIAVariables(ip);
    }


	/**
	 * Selective installs are those where the user can pick and choose what features are installed. Every
	 * MM named in $MERGE_INCLUDE$ is added to the $MM_INCLUDE$ variable, together with the MMs it depends on.
	 */
    public static void setPartialInstall(InstallerProxy ip)
    {
		// Every flag is overwritten with true or false, so no earlier selection survives into the
		// result.
		for (int i = 0; i < nNumberOfMergeModules; i++)
		{
            // Selection matches whole names in the raw variable, so listing esriSystemUI does not
            // select esriSystem. The variable is read again on every pass of the loop.
            if (ip.substitute("$MERGE_INCLUDE$").matches(".*\\b" + vMergeModuleNames.get(i) + "\\b.*"))
            {
                bInstallMergeModule[i] = true;
            }
            else
            {
                bInstallMergeModule[i] = false;
            }
		}
		
		// Must run after the loop, so that the dependencies of the listed modules are added;
		// without it only the names in $MERGE_INCLUDE$ would be written. Example: listing only
		// esriDataSourcesNetCDF adds esriDataSourcesRaster, then esriDataSourcesGDB and
		// esriOutput, then esriGeoDatabase and esriDisplay, and on down to the esriSystem group.
		pullInDependencies();
        setIAVariables(ip);
    }

	/**
	 * Decides what merge modules to install based on the $PRODUCT_NAME$ variable.
	 */
    public static void setProductInstall(InstallerProxy ip)
    {
        // Product names are compared ignoring case. A name that matches no branch leaves every
        // flag false, so $MM_INCLUDE$ is written empty.
        String sProduct = ip.substitute("$PRODUCT_NAME$");

		//dummy initialization - all merge modules are NOT installed
		for (int i = 0; i < nNumberOfMergeModules; i++)
		{
			// Clears any earlier selection so the branches below start from nothing. Java choices
			// made by handleJavaFeature before this call are lost.
			bInstallMergeModule[i] = false;
		}

        //full install - install all merge modules
        if (sProduct.equalsIgnoreCase("ArcGISEngineRT"))
        {
            setFullInstall(ip);
			// Cleared after setFullInstall. No dependency rule selects esriAuthorization, so it
			// stays out after the pass below, and the final $MM_INCLUDE$ lists every module except
			// this one.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriAuthorization)] = false;
        }
        else if (sProduct.equalsIgnoreCase("ArcGISServer"))
        {
            setFullInstall(ip);
			// esriControls is selected only by the esriArcReaderControl rule. With both cleared,
			// the dependency pass does not bring either back.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriArcReaderControl)] = false;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriControls)] = false;
        }
        else if (sProduct.equalsIgnoreCase("ArcGISServerJavaADF") ||
                 sProduct.equalsIgnoreCase("ArcIMSJavaADF") )
        {
			//The ADF redists only need the Java merge module
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriJava)] = true;
        }
		else if (sProduct.equalsIgnoreCase("ArcReader"))
		{
			// The dependency pass below widens this explicit list. For instance,
			// esriArcReaderControl adds esriControls, and esriNetworkAnalyst adds
			// esriOlbNetworkAnalyst.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_MWRT)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esri3DAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esri3DSA)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriAnimation)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriArcReaderControl)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriBGLGraphics)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCarto)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriCPPRuntime)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesFile)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesGDB)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesNetCDF)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesRaster)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDataSourcesSMU)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDisplay)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEngineCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriFontSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeneralization)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabase)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabaseDistributed)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabaseExtensions)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeometry)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoprocessing)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGISClient)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGlobeCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriImageServerSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriLocation)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriMaplex)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriMapX)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriNetworkAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlb3DAnalyst)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCoreExtra)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbGlobeCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbSchematic)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOutput)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSchematic)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEClientSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEDirectConnect)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriServer)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystem)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystemUI)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystemUtility)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriTilingSchemesExtra)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWSCoreSupport)] = true;
		}
		else if (sProduct.equalsIgnoreCase("ArcIMS"))
		{
			//IMS only selects merge modules on Solaris and Linux
			if( MiscUtils.platformEquals( "Solaris" ) || MiscUtils.platformEquals( "Linux" ) )
			{
				// Reached only on Solaris or Linux. On any other platform this product sets no
				// flag, and $MM_INCLUDE$ ends up empty.
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_MWRT )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriBGLGraphics )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriCarto )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriCPPRuntime )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriDataSourcesFile )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriDataSourcesGDB )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriDataSourcesNetCDF )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriDataSourcesRaster )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriDataSourcesSMU )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriDisplay )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriFontSupport )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriGeoDatabase )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriGeoDatabaseExtensions )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriGeoDatabaseDistributed )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriGeometry )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriGISClient )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriImageServerSupport )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriLocation )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriMaplex )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriMapX )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriOlbCore )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriOutput )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriSDEClientSupport )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriSDEDirectConnect )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriServer )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriSystem )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriSystemUI )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriSystemUtility )] = true;
				bInstallMergeModule[vMergeModuleNames.indexOf( sMM_esriWSCoreSupport )] = true;
			}
		}
		else if (sProduct.equalsIgnoreCase("LicenseManager"))
		{
			// MWRT has no dependency rule, so this product yields exactly "MWRT,".
			bInstallMergeModule[vMergeModuleNames.indexOf( sMM_MWRT )] = true;
		}

		// Runs for every branch. In the full-install branches it cannot undo the flags cleared
		// above, since no rule selects those modules there.
		pullInDependencies();
        setIAVariables(ip);
    }

    /**
     * Builds the selection for the server product from a feature string, using case-sensitive
     * substring searches. The flags are cleared first. "SOC" anywhere in sFeatures selects every
     * module except esriArcReaderControl and esriControls, and "SOM" adds a fixed core set. When
     * both appear, the result equals the SOC set, because SOM adds neither excluded module. With
     * neither, every flag stays false and $MM_INCLUDE$ is written empty.
     */
    public static void handleArcGISServerFeatures(InstallerProxy ip, String sFeatures)
    {
		System.out.println("[MergeModuleManager][HandleArcGISServerFeatures] Features: " + sFeatures);
        //Toggle merge modules based on SOC and SOM features
		for (int i = 0; i < nNumberOfMergeModules; i++)
		{
			// Reset first so that a previous product or feature choice cannot leak into this one.
			bInstallMergeModule[i] = false;
		}
        if (sFeatures.indexOf("SOC") > -1)
        {
			for (int i = 0; i < nNumberOfMergeModules; i++)
			{
				bInstallMergeModule[i] = true;
			}

			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriArcReaderControl)] = false;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriControls)] = false;
        }
        if (sFeatures.indexOf("SOM") > -1)
        {
			// With SOM alone, the dependency pass adds only esriCPPRuntime and MWRT beyond this
			// list, both through esriSystem. The other rules triggered here select modules already
			// listed.
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriDisplay)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriFontSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabase)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeoDatabaseExtensions)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGeometry)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriGISClient)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriOlbCore)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEClientSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSDEDirectConnect)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriServer)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriServerStyleSupport)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystem)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystemUI)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriSystemUtility)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWSCoreSupport)] = true;
        }

		pullInDependencies();
        setIAVariables(ip);
    }

    /**
     * Changes only the esriJava and esriJavaNative flags on top of the current selection, then
     * rewrites $MM_INCLUDE$. It neither resets other flags nor runs the dependency pass, and
     * neither module has a dependency rule. It must follow the selection call it modifies, because
     * every other selection method sets these two flags itself. "JavaRT" is found as a
     * case-sensitive substring anywhere in sFeatures.
     */
    public static void handleJavaFeature(InstallerProxy ip, String sFeatures)
    {
		if (sFeatures.indexOf("JavaRT") > -1)
		{
			System.out.println("[MergeModuleManager][HandleJavaFeature] Adding Java Feature (Engine)...");
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriJava)] = true;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriJavaNative)] = true;
		}
		else
		{
			System.out.println("[MergeModuleManager][HandleJavaFeature] Removing Java Feature (Engine)...");
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriJava)] = false;
			bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriJavaNative)] = false;
		}

		setIAVariables(ip);
    }

	/**
	 * Writes the comma-separated list of selected merge modules to the $MM_INCLUDE$ variable.
	 */
	static void setIAVariables(InstallerProxy ip)
    {
		// Names are appended in list order, each followed by a comma, so the value ends with a
		// comma unless nothing is selected. Example: with MWRT and esriCarto selected it becomes
		// "MWRT,esriCarto,"; with none selected it stays empty.
		String sTemp = "";

		for (int i = 0; i < nNumberOfMergeModules; i++)
		{
			if (bInstallMergeModule[i])
			{
				sTemp += vMergeModuleNames.get(i) + ",";
			}
		}
        // Within this class the variable is only written, never read back; the flags remain the
        // source of truth. Any later change to the flags needs another call here to keep the
        // variable in step.
        ip.setVariable("$MM_INCLUDE$", sTemp);
    }


	/**
	 * Checks that every selected merge module has a zip in the merge location, either a plain one or
	 * one suffixed with the platform name. On failure the error text is put into $ZC_MERGE_ERROR_TXT$.
	 */
	public static boolean verifyZipFiles(InstallerProxy ip)
	{
            System.out.println( "[MergeModuleManager][verifyZipFiles] MergeModuleManager: verifyZipFiles(): Function entered" );

		// Starts true and can only turn false, so an empty selection passes.
		boolean bAllZipsAccountedFor = true;
		String sMergeDir = ip.substitute("$Z_MERGE_LOCATION$");
		String sFileName = "";
		String sPlatform = MiscUtils.getPlatform();
		File fZipFile = null;
		File fZipFilePlatform = null;

		for (int i = 0; i < nNumberOfMergeModules; i++)
		{
			if (bInstallMergeModule[i])
			{
				sFileName = vMergeModuleNames.get(i);
				fZipFile = new File(sMergeDir + "/" + sFileName + ".zip");
				fZipFilePlatform = new File(sMergeDir + "/" + sFileName + "_" + sPlatform + ".zip");
				// A module passes if either the plain zip or the zip named with "_" and the
				// platform value exists, with paths joined by "/". Example: esriCarto with
				// platform value P looks for esriCarto.zip and esriCarto_P.zip in the merge
				// location.
				if ( (!fZipFile.exists()) && (!fZipFilePlatform.exists()))
				{
					// The loop keeps going after a miss, so every missing module is logged, not
					// only the first.
					bAllZipsAccountedFor = false;
					MiscUtils.logError(ip, "VerifyInstallProperties", MiscUtils.getResourceBundleString("MISSING_MERGE_RESOURCE") + ": " + vMergeModuleNames.get(i), 96);
				}
			}
		}
            if ( !bAllZipsAccountedFor )
            {
                String sMsg = MiscUtils.getResourceBundleString( "THIS_SETUP_CANNOT_LOCATE_VITAL_INSTALLER_RESOURCES_ON_YOUR_INSTALLATION_MEDIA._PLEASE_PROVIDE_YOUR_INSTALL_LOG_FILE_AND_THE_FOLLOWING_ERROR_TEXT_TO_YOUR_SOFTWARE_VENDOR" ) + ": \n\n" + MiscUtils.getResourceBundleString( "ERROR:_CANNOT_LOCATE_REQUIRED_MERGE_ZIP_FILES." );
                // Set only on failure. When every zip is found, this variable is left as it was.
                ip.setVariable( "$ZC_MERGE_ERROR_TXT$", sMsg );
                return false;
            }
		return true;
	}





    /**
     * Estimates the bytes needed for the selected modules that Engine.properties does not already
     * list, plus fixed amounts. For each such module it adds the size of the plain zip and of the
     * platform zip, counting both when both exist. A JRE size taken from the checkDiskUsage
     * script, plus two fixed amounts, is added only when the installed list is empty and the
     * product is not ArcIMS. 650000 is added on every call.
     */
    public static long getDiskCost(InstallerProxy ip)
    {
            System.out.println("[MergeModuleManager][getDiskCost] Start");
            String sMergeDir = ip.substitute("$Z_MERGE_LOCATION$");
            String sPlatform = MiscUtils.getPlatform();
            String sZipFileName = "";
            String sZipFileNamePlatform = "";
            String sMMName = "";
            File fZipFile = null;
            File fZipFilePlatform = null;
            long nBytes = 0;

            //get list of already installed and referenced merge modules so we don't install
            //them again
            getInstalledMergeModules(ip);

            // getInstalledMergeModules must have run before this loop, since
            // bIsMergeModuleInstalled reads the string it stores.
            for (int i = 0; i < nNumberOfMergeModules; i++)
            {
                sMMName = vMergeModuleNames.get(i);

                //if we are going to request this, as determined by $MM_INCLUDE$, and are they not already referenced in Engine.properties
                if (bInstallMergeModule[i] && !bIsMergeModuleInstalled(sMMName))
                {
                    sZipFileName = sMergeDir + "/" + sMMName + ".zip";
                    sZipFileNamePlatform = sMergeDir + "/" + sMMName + "_" + sPlatform + ".zip";
                    fZipFile = new File(sZipFileName);
                    fZipFilePlatform = new File(sZipFileNamePlatform);

                    if (fZipFile.exists())
                    {
                            nBytes += MergeModuleUtils.getZipSize(sZipFileName);
                    }
                    // When both files exist, both sizes are added; verifyZipFiles, in contrast,
                    // needs only one of them.
                    if (fZipFilePlatform.exists())
                    {
                            nBytes += MergeModuleUtils.getZipSize(sZipFileNamePlatform);
                    }

		// extra space for the esriJava merge module
                if (sMM_esriJava.equals(sMMName))
                {
                    // This check sits inside the selection test, so the extra amount is added only
                    // when esriJava is selected and not already recorded as installed.
                    nBytes += 16000000;
                }

                }
            }

            System.out.println("[MergeModuleManager][getDiskCost] Engine bytes: " + nBytes);

            //if no merge modules are installed yet and this isn't IMS, add the JRE size and fixed extras
            if ("".equals(sInstalledMergeModules) && !"ArcIMS".equals(ip.substitute("$PRODUCT_NAME$")))
            {
                    // The "ArcIMS" test above is case-sensitive, whereas setProductInstall
                    // compares product names ignoring case. A null property value also skips this
                    // block, because "".equals(null) is false.
                    long nJreBytes = 0;
                    String sToolsDir = ip.substitute( "$lax.nl.env.exact_case.CD_ROOT$/$PRODUCT_NAME$/tools" );
                    // The script's output is parsed as a whole number and multiplied by 1024.
                    // Long.parseLong throws NumberFormatException if the output is not a plain
                    // integer. Example: an output of 150000 adds 153,600,000 bytes.
                    nJreBytes = 1024 * Long.parseLong( MiscUtils.runCommand( false, "sh '" + sToolsDir + "/checkDiskUsage' '" + ip.substitute( "$prop.java.home$" ) + "'" ));
                    System.out.println("[MergeModuleManager][getDiskCost] JRE Bytes: " + nJreBytes);
                    nBytes += nJreBytes;

                    nBytes += 6000000;
                    nBytes += 5000000;
            }

            // Added on every call, so the smallest result is 650000. That happens, for example,
            // when every selected module is already recorded and the recorded list is not empty.
            nBytes += 650000;

            System.out.println("[MergeModuleManager][getDiskCost] Finish");
            return nBytes;
	}

	/**
	 * Simple method to query the Engine.properties to see if the MM is being referenced by another
	 * installation or if it is an existing installation of the same product.
	 */
    private static void getInstalledMergeModules(InstallerProxy ip)
    {
        // Overwrites the shared sInstalledMergeModules on every call. In this class only
        // getDiskCost calls it, and bIsMergeModuleInstalled depends on it having run.
        String sPropFile = ip.substitute( "$USER_INSTALL_DIR$" ) + "/.Setup/Engine.properties";
        sInstalledMergeModules = PropFileUtils.getProperty(sPropFile, "Z_ENGINE_MM");
    }

    /**
     * Whole-name test against the Z_ENGINE_MM value, so a recorded esriSystemUI does not count
     * esriSystem as installed. Throws NullPointerException if getInstalledMergeModules has not run
     * yet.
     */
    private static boolean bIsMergeModuleInstalled(String sMMName)
    {
        return sInstalledMergeModules.matches(".*\\b" + sMMName + "\\b.*");
    }

    /* Appends every selected merge module that isn't already in the given list,
    so already installed MMs get referenced.
     */
    public static String referenceInstalledMergeModules(String sMMList)
    {
        //see if we need to reference any other MMs
        String sTempMMList = sMMList;
        // Appends each selected module not found in sMMList, each with a leading comma. The check
        // matches whole names, so esriSystem is still appended when sMMList holds only
        // esriSystemUI. An empty sMMList gives a result starting with ",". For example,
        // "esriCarto" with MWRT and esriCarto selected becomes "esriCarto,MWRT".
        for (int i = 0; i < nNumberOfMergeModules; i++)
        {
            // Reads the flags left by the most recent selection call, so the result reflects
            // whatever selection is current.
            if (bInstallMergeModule[i])
            {
                if (!sMMList.matches(".*\\b" + vMergeModuleNames.get(i) + "\\b.*"))
                {
                    sTempMMList += "," + vMergeModuleNames.get(i);
                }
            }
        }
        return sTempMMList;
    }

	//Merge modules constants, update this list when new MMs are to be added
	private static final String sMM_MWRT = "MWRT";
	/**
	 * Each value is the exact text matched in $MERGE_INCLUDE$, Z_ENGINE_MM and the sMMList
	 * argument, the text written into $MM_INCLUDE$, and the base of the zip file name, so changing
	 * a value changes all of these. The values contain only letters and digits and are placed into
	 * regex patterns unescaped. They are compile-time constants, which is why init() can read them
	 * although they are declared below it. A new module needs a constant here, an add call in
	 * init(), and any dependency rules it requires.
	 */
	private static final String sMM_esri3DAnalyst = "esri3DAnalyst";
	private static final String sMM_esri3DSA = "esri3DSA";
	private static final String sMM_esriAnimation = "esriAnimation";
	private static final String sMM_esriArcReaderControl = "esriArcReaderControl";
	private static final String sMM_esriAuthorization = "esriAuthorization";
	private static final String sMM_esriBGLGraphics = "esriBGLGraphics";
	private static final String sMM_esriCarto = "esriCarto";
	private static final String sMM_esriControls = "esriControls";
	private static final String sMM_esriCPPRuntime = "esriCPPRuntime";
	private static final String sMM_esriDataSourcesFile = "esriDataSourcesFile";
	private static final String sMM_esriDataSourcesGDB = "esriDataSourcesGDB";
	private static final String sMM_esriDataSourcesNetCDF = "esriDataSourcesNetCDF";
	private static final String sMM_esriDataSourcesRaster = "esriDataSourcesRaster";
	private static final String sMM_esriDataSourcesSMU = "esriDataSourcesSMU";
	private static final String sMM_esriDisplay = "esriDisplay";
	private static final String sMM_esriEngineCore = "esriEngineCore";
	private static final String sMM_esriFontSupport = "esriFontSupport";
	private static final String sMM_esriGeneralization = "esriGeneralization";
	private static final String sMM_esriGeoAnalyst = "esriGeoAnalyst";
	private static final String sMM_esriGeoDatabase = "esriGeoDatabase";
	private static final String sMM_esriGeoDatabaseExtensions = "esriGeoDatabaseExtensions";
	private static final String sMM_esriGeoDatabaseDistributed = "esriGeoDatabaseDistributed";
	private static final String sMM_esriGeoDatabaseUpgrade = "esriGeoDatabaseUpgrade";
	private static final String sMM_esriGeometry = "esriGeometry";
	private static final String sMM_esriGeoprocessing = "esriGeoprocessing";
	private static final String sMM_esriGeoStatisticalAnalyst = "esriGeoStatisticalAnalyst";
	private static final String sMM_esriGISClient = "esriGISClient";
    private static final String sMM_esriGlobeCore = "esriGlobeCore";
	private static final String sMM_esriImageServerSupport = "esriImageServerSupport";
	private static final String sMM_esriJava = "esriJava";
	private static final String sMM_esriJavaNative = "esriJavaNative";
	private static final String sMM_esriLocation = "esriLocation";
	private static final String sMM_esriMaplex = "esriMaplex";
	private static final String sMM_esriMapX = "esriMapX";
	private static final String sMM_esriNetworkAnalysis = "esriNetworkAnalysis";
	private static final String sMM_esriNetworkAnalyst = "esriNetworkAnalyst";
	private static final String sMM_esriOlbCore = "esriOlbCore";
	private static final String sMM_esriOlbCoreExtra = "esriOlbCoreExtra";
    private static final String sMM_esriOlb3DAnalyst = "esriOlb3DAnalyst";
	private static final String sMM_esriOlbGeoStatisticalAnalyst = "esriOlbGeoStatisticalAnalyst";
    private static final String sMM_esriOlbGlobeCore = "esriOlbGlobeCore";
    private static final String sMM_esriOlbNetworkAnalyst = "esriOlbNetworkAnalyst";
	private static final String sMM_esriOlbSchematic = "esriOlbSchematic";
	private static final String sMM_esriOlbSpatialAnalyst = "esriOlbSpatialAnalyst";
	private static final String sMM_esriOlbTrackingAnalyst = "esriOlbTrackingAnalyst";
	private static final String sMM_esriOutput = "esriOutput";
	private static final String sMM_esriPython = "esriPython";
	private static final String sMM_esriSchematic = "esriSchematic";
	private static final String sMM_esriSDEClientSupport = "esriSDEClientSupport";
	private static final String sMM_esriSDEDirectConnect = "esriSDEDirectConnect";
	private static final String sMM_esriServerStyleSupport = "esriServerStyleSupport";
	private static final String sMM_esriSpatialAnalyst = "esriSpatialAnalyst";
	private static final String sMM_esriServer = "esriServer";
	private static final String sMM_esriSystem = "esriSystem";
	private static final String sMM_esriSystemUI = "esriSystemUI";
	private static final String sMM_esriSystemUtility = "esriSystemUtility";
	private static final String sMM_esriTilingSchemes = "esriTilingSchemes";
	private static final String sMM_esriTilingSchemesExtra = "esriTilingSchemesExtra";
	private static final String sMM_esriTrackingAnalyst = "esriTrackingAnalyst";
	private static final String sMM_esriTrackingAnalystHelp = "esriTrackingAnalystHelp";
	private static final String sMM_esriWSCoreSupport = "esriWSCoreSupport";

}
