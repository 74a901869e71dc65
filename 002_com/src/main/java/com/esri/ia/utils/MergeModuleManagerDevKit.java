/*
 * Works out which merge modules of a developer kit install to select, checks that their zip files
 * exist on the media, and estimates how many bytes the install will need. The module names live in
 * one list, and a boolean array of the same length holds one install flag per name, matched by
 * index. A caller first fills the flags, either with setFullInstall, setProductInstall from the
 * product name, or handleFeatures from a feature string. It then calls verifyZipFiles, getDiskCost
 * or referenceInstalledMergeModules, each of which reads those flags. getDiskCost also reads the
 * list of modules already installed, which it loads from a properties file under the install
 * directory.
 */
package com.esri.ia.utils;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is static and shared by every caller in the JVM, so the last selection made by any
 * setter is the one the verify, cost and reference methods read.
 */
public class MergeModuleManagerDevKit
{
    /**
     * Comma-style list of modules already installed, read from the Z_DEVKIT_MM property;
     * bIsMergeModuleInstalled reads it, so getInstalledMergeModules must have run first, as
     * getDiskCost ensures.
     */
    private static String sInstalledMergeModules;
    /**
     * This field and the flag array are declared before vMergeModuleNames and have no initializer,
     * so the values init() assigns during class initialization are not overwritten afterwards.
     */
    private static int nNumberOfMergeModules;
    private static boolean[] bInstallMergeModule;
    /**
     * init() runs during class initialization; the name constants below are compile-time
     * constants, so their values are already usable here even though they are declared later.
     */
    private static List<String>  vMergeModuleNames = init();

    /**
     * Each value is used as a list entry, as the base name of its zip file, and as a whole word in
     * the regexes built from it; all hold only letters and digits, so they need no regex escaping.
     */
    private static final String sMM_esriDevKitEngineCommon1 = "esriDevKitEngineCommon1";
    private static final String sMM_esriEDNCATIDs = "esriEDNCATIDs";
    private static final String sMM_esriEDNCPPAPI = "esriEDNCPPAPI";
    private static final String sMM_esriEDNCPPAPIUnix = "esriEDNCPPAPIUnix";
    private static final String sMM_esriEDNEngineCPPUnix = "esriEDNEngineCPPUnix";
    private static final String sMM_esriEDNEngineDiagrams = "esriEDNEngineDiagrams";
    private static final String sMM_esriEDNSamplesCPP = "esriEDNSamplesCPP";
    private static final String sMM_esriEDNSamplesData = "esriEDNSamplesData";
    private static final String sMM_esriEDNEngineJavaSamples =  "esriEDNEngineJavaSamples";
    private static final String sMM_esriEDNJavaDoc = "esriEDNJavaDoc";
    private static final String sMM_esriEDNJavaEclipse = "esriEDNJavaEclipse";
    private static final String sMM_esriEDNJavaSamples =  "esriEDNJavaSamples";
    private static final String sMM_esriEDNJavaTools =  "esriEDNJavaTools";
    private static final String sMM_esriEDNJavaToolsProxygen =  "esriEDNJavaToolsProxygen";
    private static final String sMM_esriEDNJavaToolsSoePackager =  "esriEDNJavaToolsSoePackager";
    private static final String sMM_esriEDNJavaToolsSoeStubgen =  "esriEDNJavaToolsSoeStubgen";
    private static final String sMM_esriWebADFJava = "esriWebADFJava";
    private static final String sMM_esriWebADFJavaWMS = "esriWebADFJavaWMS";
    private static final String sMM_esriWebADFJavaLib = "esriWebADFJavaLib";
    private static final String sMM_esriWebADFJavaConnector = "esriWebADFJavaConnector";
    private static final String sMM_esriWebADFJavaConnectorLib = "esriWebADFJavaConnectorLib";
    private static final String sMM_esriWebADFJavaWeb = "esriWebADFJavaWeb";
    private static final String sMM_esriWebADFIMSJavaManager = "esriWebADFIMSJavaManager";
    private static final String sMM_esriWebADFJavaMetaExplorer = "esriWebADFJavaMetaExplorer";
    private static final String sMM_esriJavaMapPathEditor = "esriJavaMapPathEditor";

    /**
     * Builds the list of merge module names and resets the install flags
     **/
    static List<String> init()
    {
        // Insertion order fixes each module's index, and that index is the position of its flag in
        // bInstallMergeModule.
        List<String> vLocal = new ArrayList<String>();
        vLocal.add(sMM_esriDevKitEngineCommon1);
        vLocal.add(sMM_esriEDNCATIDs);
        vLocal.add(sMM_esriEDNCPPAPI);
        vLocal.add(sMM_esriEDNCPPAPIUnix);
        vLocal.add(sMM_esriEDNEngineCPPUnix);
        vLocal.add(sMM_esriEDNEngineDiagrams);
        vLocal.add(sMM_esriEDNSamplesCPP);
        vLocal.add(sMM_esriEDNSamplesData);
        vLocal.add(sMM_esriEDNEngineJavaSamples);
        vLocal.add(sMM_esriEDNJavaDoc);
        vLocal.add(sMM_esriEDNJavaEclipse);
        vLocal.add(sMM_esriEDNJavaSamples);
        vLocal.add(sMM_esriEDNJavaTools);
        vLocal.add(sMM_esriEDNJavaToolsProxygen);
        vLocal.add(sMM_esriEDNJavaToolsSoePackager);
        vLocal.add(sMM_esriEDNJavaToolsSoeStubgen);
        vLocal.add(sMM_esriWebADFJava);
        vLocal.add(sMM_esriWebADFJavaWMS);
        vLocal.add(sMM_esriWebADFJavaLib);
        vLocal.add(sMM_esriWebADFJavaConnector);
        vLocal.add(sMM_esriWebADFJavaConnectorLib);
        vLocal.add(sMM_esriWebADFJavaWeb);
        vLocal.add(sMM_esriWebADFIMSJavaManager);
        vLocal.add(sMM_esriWebADFJavaMetaExplorer);
        vLocal.add(sMM_esriJavaMapPathEditor);

        // With the 25 names above, the count is 25 and every loop in the class runs over indices 0
        // to 24.
        nNumberOfMergeModules = vLocal.size();

        bInstallMergeModule = new boolean[nNumberOfMergeModules];
        for(int i=0; i<nNumberOfMergeModules; i++)
        {
            // Java already zero-fills a new boolean array, so every module starts deselected
            // either way.
            bInstallMergeModule[i] = false;
        }
        return vLocal;
    }


    public static boolean bProductContainsDevKit(InstallerProxy ip)
    {
        // The product name comes from the installer variable, not from the selection flags, so
        // this check can run before any flags are set.
        String sProductName = ip.substitute("$PRODUCT_NAME$");

        // Comparison ignores case; any name outside these five, including an empty one, gives
        // false.
        boolean bResult = (sProductName.equalsIgnoreCase("ArcGISServerJavaADF") ||
                (sProductName.equalsIgnoreCase("ArcIMSJavaADF")) ||
                (sProductName.equalsIgnoreCase("ArcGISJavaDoc")) ||
                (sProductName.equalsIgnoreCase("ArcObjectsSDKJava")) ||
                (sProductName.equalsIgnoreCase("ArcObjectsSDKCPP")));

        System.out.println("[MergeModuleManagerDevKit][install] Product Contains DevKit? = " + bResult);

        return bResult;
    }

    /**
     * This method is used for a full install of all framework components
     **/
    public static void setFullInstall()
    {
        // Assumes init() has sized the array; selects every one of the 25 modules.
        for(int i=0; i<nNumberOfMergeModules; i++)
        {
            bInstallMergeModule[i] = true;
        }
    }

    /**
     * Selects the merge modules to install based on the product name
     **/
    public static void setProductInstall(InstallerProxy ip)
    {
        // The product name decides the whole selection; nothing passed in by the caller other than
        // the installer is consulted.
        String sProduct = ip.substitute("$PRODUCT_NAME$");

        // Clearing first means a selection made by an earlier call never carries over into this
        // one.
        for(int i=0; i<nNumberOfMergeModules; i++)
        {
            bInstallMergeModule[i] = false;
        }

        // This test stands apart from the chain below, but the product names are all different, so
        // at most one branch acts; an unknown product leaves all flags false.
        if(sProduct.equalsIgnoreCase("ArcGISEngineDevKit"))
        {
            setFullInstall();
        }

        if(sProduct.equalsIgnoreCase("ArcObjectsSDKCPP"))
        {
            // Each name looked up must be in the list; indexOf returns -1 otherwise, and the array
            // write would throw ArrayIndexOutOfBoundsException.
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNCATIDs)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNCPPAPI)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNCPPAPIUnix)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNEngineCPPUnix)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNSamplesCPP)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNEngineDiagrams)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNSamplesData)] = true;
        }
        else if(sProduct.equalsIgnoreCase("ArcObjectsSDKJava"))
        {
            // Nine modules are set here, none of them from the C++ or web groups.
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNEngineJavaSamples)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaDoc)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaEclipse)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaSamples)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaTools)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaToolsProxygen)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaToolsSoePackager)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaToolsSoeStubgen)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriJavaMapPathEditor)] = true;

        }
        else if(sProduct.equalsIgnoreCase("ArcIMSJavaADF"))
        {
            // Twelve modules are set here, mixing the web ADF group with the Java samples, tools,
            // Javadoc and Eclipse modules.
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaSamples)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaTools)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFIMSJavaManager)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJava)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaConnector)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaConnectorLib)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaLib)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaMetaExplorer)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaWeb)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaWMS)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaEclipse)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaDoc)] = true;
        }
        else if(sProduct.equalsIgnoreCase("ArcGISJavaDoc"))
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaEclipse)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaDoc)] = true;
        }
    }

    /**
     * Sets the appropriate merge modules for the selected features
     **/
    public static void handleFeatures(String sFeatures)
    {
        // The following features map to merge modules in the following fashion:
        //
        // Feature ID                   Merge Modules
        //
        // AOSDKCPP                   - esriEDNCATIDs, esriEDNCPPAPI, esriEDNCPPAPIUnix
        // AOSDKCPPDoc                - esriEDNEngineCPPUnix, esriEDNEngineDiagrams
        // AOSDKCPPSmp                - esriEDNSamplesCPP, esriEDNSamplesData
        // AOSDKJavaDoc               - esriEDNJavaDoc, esriEDNJavaEclipse
        // AOSDKJavaSmp               - esriEDNJavaSamples, esriEDNEngineJavaSamples
        // AOSDKJavaTools             - esriEDNJavaTools, esriEDNJavaToolsProxygen, esriEDNJavaToolsSoePackager, esriEDNJavaToolsSoeStubgen, esriJavaMapPathEditor
        // AOSDKJavaEclipse           - esriEDNJavaEclipse
        // SrvJADF                    - esriWebADFJava, esriWebADFJavaConnector, esriWebADFJavaLib, esriWebADFJavaWeb, esriWebADFJavaWMS, esriEDNJavaSamples, esriEDNEngineJavaSamples, esriEDNJavaTools
        // IMSJADF                    - esriWebADFJava, esriWebADFJavaConnector, esriWebADFJavaLib, esriWebADFJavaWeb, esriEDNJavaSamples, esriEDNJavaTools , esriWebADFJavaMetaExplorer , esriWebADFJavaWMS
        // SAJavaDoc                  - esriEDNJavaDoc , esriEDNJavaEclipse
        // IMSManager                 - esriWebADFIMSJavaManager , esriWebADFJavaMetaExplorer , esriWebADFJavaWeb , esriEDNJavaTools

        for(int i=0; i<nNumberOfMergeModules; i++)
        {
            // Starting from all false makes the result depend only on this feature string; a null
            // string throws NullPointerException at the first match call below.
            bInstallMergeModule[i] = false;
        }

        // Whole feature ID only, so AOSDKCPPDoc or AOSDKCPPSmp alone does not select the C++ API
        if (sFeatures.matches(".*\\bAOSDKCPP\\b.*"))
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNCATIDs)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNCPPAPI)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNCPPAPIUnix)] = true;
        }

        // The remaining tests are plain substring checks, so an ID is found anywhere, for example
        // "SrvJADF,AOSDKCPPDoc" selects esriEDNEngineCPPUnix and esriEDNEngineDiagrams.
        if (sFeatures.indexOf("AOSDKCPPDoc")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNEngineCPPUnix)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNEngineDiagrams)] = true;
        }

        if (sFeatures.indexOf("AOSDKCPPSmp")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNSamplesCPP)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNSamplesData)] = true;
        }

        if (sFeatures.indexOf("AOSDKJavaDoc")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaDoc)] = true;
            // esriEDNJavaEclipse is also set by AOSDKJavaEclipse and SAJavaDoc; flags are only
            // ever set to true, so the result is the union of all matched groups.
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaEclipse)] = true;
        }

        if (sFeatures.indexOf("AOSDKJavaSmp")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaSamples)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNEngineJavaSamples)] = true;
        }


        if (sFeatures.indexOf("AOSDKJavaTools")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaTools)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaToolsProxygen)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaToolsSoePackager)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaToolsSoeStubgen)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriJavaMapPathEditor)] = true;
        }

        if (sFeatures.indexOf("AOSDKJavaEclipse")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaEclipse)] = true;
        }

        // SrvJADF and IMSJADF share six modules; selecting both sets those flags twice, which
        // changes nothing.
        if (sFeatures.indexOf("SrvJADF")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNEngineJavaSamples)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaSamples)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaTools)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJava)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaWMS)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaLib)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaConnector)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaWeb)] = true;
        }

        if (sFeatures.indexOf("IMSJADF")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaSamples)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaTools)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJava)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaWMS)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaLib)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaConnector)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaMetaExplorer)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaWeb)] = true;
        }

        // Together with IMSJADF this adds only esriWebADFIMSJavaManager, since the other three are
        // already in that group.
        if (sFeatures.indexOf("IMSManager")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaTools)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFIMSJavaManager)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaMetaExplorer)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriWebADFJavaWeb)] = true;
        }

        if (sFeatures.indexOf("SAJavaDoc")>-1)
        {
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaEclipse)] = true;
            bInstallMergeModule[vMergeModuleNames.indexOf(sMM_esriEDNJavaDoc)] = true;
        }
    }

    /**
     * Verify that all required zip files do exist prior to installation
     **/
    public static boolean verifyZipFiles(InstallerProxy ip)
    {
        // Stays true when no module is selected, since the loop then checks nothing.
        boolean bAllZipsAccountedFor = true;

        String sMergeDir = ip.substitute("$Z_MERGE_LOCATION$");
        String sFileName = "";
        // The platform string forms the suffix of the platform-specific zip name, for example
        // esriEDNJavaDoc_HPUX.zip when it returns HPUX.
        String sPlatform = MiscUtils.getPlatform();

        File fZipFile = null;
        File fZipFilePlatform = null;

        for(int i=0; i<nNumberOfMergeModules; i++)
        {
            if(bInstallMergeModule[i])
            {
                sFileName = vMergeModuleNames.get(i);
                fZipFile = new File(sMergeDir + "/" + sFileName + ".zip");
                fZipFilePlatform = new File(sMergeDir + "/" + sFileName + "_" + sPlatform + ".zip");

                // Either the generic zip or the platform zip is enough; a module fails only when
                // both are absent.
                if(!fZipFile.exists() && !fZipFilePlatform.exists())
                {
                    bAllZipsAccountedFor = false;
                    // The loop goes on after a failure, so every missing module is logged, not
                    // just the first.
                    MiscUtils.logError(ip,
                            "VerifyInstallProperties",
                            MiscUtils.getResourceBundleString("MISSING_MERGE_RESOURCE") + ": " + vMergeModuleNames.get(i),
                            96
                    );
                }
            }
        }

        System.out.println("[MergeModuleManagerDevKit][verifyZipFiles] All DevKit Merge Modules accounted for? " + bAllZipsAccountedFor);

        if(!bAllZipsAccountedFor)
        {
            String sMsg = MiscUtils.getResourceBundleString("THIS_SETUP_CANNOT_LOCATE_VITAL_INSTALLER_RESOURCES_ON_YOUR_INSTALLATION_MEDIA._PLEASE_PROVIDE_YOUR_INSTALL_LOG_FILE_AND_THE_FOLLOWING_ERROR_TEXT_TO_YOUR_SOFTWARE_VENDOR") + ": \n\n" + MiscUtils.getResourceBundleString("ERROR:_CANNOT_LOCATE_REQUIRED_MERGE_ZIP_FILES.");
            // The message is left in an installer variable for later display, and the method
            // reports failure through its return value rather than by throwing.
            ip.setVariable("$ZC_MERGE_ERROR_TXT$", sMsg);
            return false;
        }

        return true;
    }

    /**
     * Calculate the installer's disk cost
     **/
    public static long getDiskCost(InstallerProxy ip)
    {
        System.out.println("[MergeModuleManagerDevKit][getDiskCost] Start");

        // DevKit
        String sMergeDir = ip.substitute("$Z_MERGE_LOCATION$");
        String sPlatform = MiscUtils.getPlatform();

        String sZipFileName = "";
        String sZipFileNamePlatform = "";
        String sMMName = "";

        // Reloads the installed list on each call, so bIsMergeModuleInstalled below sees the
        // current properties file.
        getInstalledMergeModules(ip);

        long nBytes = 0L;

        File fZipFile = null;
        File fZipFilePlatform = null;

        for(int i=0; i<nNumberOfMergeModules; i++)
        {
            sMMName = vMergeModuleNames.get(i);
            // Modules already recorded as installed cost nothing, even when selected.
            if(bInstallMergeModule[i] && !bIsMergeModuleInstalled(sMMName))
            {
                sZipFileName = sMergeDir + "/" + sMMName + ".zip";
                sZipFileNamePlatform = sMergeDir + "/" + sMMName + "_" + sPlatform + ".zip";
                fZipFile = new File(sZipFileName);
                fZipFilePlatform = new File(sZipFileNamePlatform);

                // The two checks are independent, so when both the generic and the platform zip
                // exist, both sizes are added.
                if(fZipFile.exists())
                {
                    nBytes += MergeModuleUtils.getZipSize(sZipFileName);
                }

                if(fZipFilePlatform.exists())
                {
                    nBytes += MergeModuleUtils.getZipSize(sZipFileNamePlatform);
                }

                if(sMM_esriEDNJavaDoc.equals(sMMName))
                {
                    // 250 × 1024 × 1024 = 262,144,000 bytes added on top of the zip size for the
                    // Javadoc module.
                    nBytes += 250L*1024L*1024L;
                    System.out.println("[MergeModuleManagerDevKit][getDiskCost] Added +250M for " + sMM_esriEDNJavaDoc);
                }
            }
        }
        // Extra space when no DevKit merge modules are installed yet
        if ("".equals(sInstalledMergeModules))
        {
            // Adds 11,000,000 bytes in decimal units; it applies only when the property value is
            // exactly the empty string.
            nBytes += 6L*1000L*1000L;
            nBytes += 5L*1000L*1000L;
        }

        // Fixed 650,000 bytes always added; for example, one selected Javadoc module with a
        // 10,000,000-byte zip and an empty installed list gives 10,000,000 + 262,144,000 +
        // 11,000,000 + 650,000 = 283,794,000.
        nBytes += 650000L;

        // JRE space is counted only when no java binary exists yet under the install directory.
        if(!(new File(ip.substitute("$USER_INSTALL_DIR$/java/jre/bin/java"))).exists())
        {
            long nJreBytes = 0L;
            String sToolsDir = ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/$PRODUCT_NAME$/tools");
            // The script's output is multiplied by 1024, so it is read as a count of 1024-byte
            // units; Long.parseLong throws NumberFormatException if the output is not a plain
            // integer.
            nJreBytes = 1024L * Long.parseLong(MiscUtils.runCommand(
                    false,
                    "sh '" + sToolsDir +  "/checkDiskUsage' '" + ip.substitute("$prop.java.home$") + "'")
            );

            if("HPUX".equals(MiscUtils.getPlatform()))
            {   // Adjustment factor for the JRE disk usage on HPUX
                // A fixed number of bytes is added on top of the measured JRE size only when the
                // platform is HPUX.
                nJreBytes += 104577024L;
            }

            System.out.println("[MergeModuleManagerDevKit][getDiskCost] JRE Bytes: " + nJreBytes);
            nBytes += nJreBytes;
        }

        System.out.println("[MergeModuleManagerDevKit][getDiskCost] DevKit bytes: " + nBytes);
        System.out.println("[MergeModuleManagerDevKit][getDiskCost] Finish");

        return nBytes;
    }

    private static void getInstalledMergeModules(InstallerProxy ip)
    {
        // The properties file sits in the hidden .Setup folder under the install directory.
        String sPropFile = ip.substitute("$USER_INSTALL_DIR$") + "/.Setup/DevKit.properties";
        sInstalledMergeModules = PropFileUtils.getProperty(sPropFile, "Z_DEVKIT_MM");
    }

    private static boolean bIsMergeModuleInstalled(String sMMName)
    {
        // Whole-word match, so with "esriEDNJavaToolsProxygen" installed, esriEDNJavaTools is not
        // found: the letter P that follows it means no word boundary.
        return sInstalledMergeModules.matches(".*\\b" + sMMName + "\\b.*");
    }

    /**
     * Appends in list order; for example "esriEDNJavaDoc" with the Javadoc and Eclipse modules
     * selected becomes "esriEDNJavaDoc,esriEDNJavaEclipse".
     */
    public static String referenceInstalledMergeModules(String sMMList) {
        String sTempMMList = sMMList;
        for(int i=0; i<nNumberOfMergeModules; i++) {
            if(bInstallMergeModule[i]) {
                // Each selected name not already in the list as a whole name is appended after a
                // comma. A new string is built and returned; the caller's string is left unchanged.
                if(!sTempMMList.matches(".*\\b" + vMergeModuleNames.get(i) + "\\b.*")) sTempMMList = sTempMMList + "," + vMergeModuleNames.get(i);
            }
        }
        return sTempMMList;
    }
}
