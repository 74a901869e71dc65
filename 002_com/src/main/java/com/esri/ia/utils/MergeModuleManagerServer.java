/*
 * Tracks which of six server merge modules an install needs and checks their zip archives in the
 * merge directory. The selection lives in static state: a boolean array whose indexes match the
 * names list. Either setProductInstall or handleFeatures should run first, and each one clears the
 * previous selection before setting its own. verifyZipFiles and getDiskCost then read that
 * selection. verifyZipFiles reports any missing archive, and getDiskCost adds up the archive
 * sizes.
 */
package com.esri.ia.utils;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MergeModuleManagerServer
{
    private static int nNumberOfMergeModules;
    /**
     * Parallel to vMergeModuleNames: flag i decides whether the module named at index i is
     * verified and costed.
     */
    private static boolean [] bInstallMergeModule;
    private static List<String> vMergeModuleNames = init ();
    private static final String sMM_esriServerManager = "esriServerManager";
    private static final String sMM_esriServerContainer = "esriServerContainer";
    private static final String sMM_esriServerPostInstall = "esriServerPostInstall";
    private static final String sMM_esriServerCore = "esriServerCore";
    private static final String sMM_esriServerJavaManager = "esriServerJavaManager";
    private static final String sMM_esriServerJavaWebADF = "esriServerJavaWebADF";

    /**
     * Builds the name list in a fixed order, sizes the flag array to match and clears every flag;
     * that order is the index mapping every other method relies on.
     */
    static List<String> init ()
    {
        List<String> vLocal = new ArrayList<String> ();
        vLocal.add (sMM_esriServerManager);
        vLocal.add (sMM_esriServerContainer);
        vLocal.add (sMM_esriServerPostInstall);
        vLocal.add (sMM_esriServerCore);
        vLocal.add (sMM_esriServerJavaManager);
        vLocal.add (sMM_esriServerJavaWebADF);
        nNumberOfMergeModules = vLocal.size ();
        bInstallMergeModule = new boolean [nNumberOfMergeModules];

        for ( int i = 0; i < nNumberOfMergeModules; i++ )
            bInstallMergeModule [i] = false;

        return vLocal;
    }

    /**
     * Product names are compared ignoring case. Any product other than the two below leaves every
     * flag false, so later verification passes and cost is zero.
     */
    public static void setProductInstall (InstallerProxy ip)
    {
        String sProduct = ip.substitute ("$PRODUCT_NAME$");

        for ( int i = 0; i < nNumberOfMergeModules; i++ )
            bInstallMergeModule [i] = false;

        System.out.println ("[MergeModuleManagerServer][setProductInstall] Product is :" + sProduct);

        if ( sProduct.equalsIgnoreCase ("ArcGISServer") )
        {
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerManager)] = true;
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerContainer)] = true;
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerPostInstall)] = true;
            // The full server product gets five modules; esriServerCore is not selected on this
            // path.
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerJavaWebADF)] = true;
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerJavaManager)] = true;
        }

        if ( sProduct.equalsIgnoreCase ("ArcGISServerJavaADF") )
        {
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerJavaWebADF)] = true;
        }
    }

    /**
     * Matches by substring, so "SOM,SOC" selects Manager, PostInstall, JavaManager, Core and
     * Container (five modules), but not JavaWebADF. A null sFeatures throws NullPointerException.
     */
    public static void handleFeatures (String sFeatures)
    {
        for ( int i = 0; i < nNumberOfMergeModules; i++ )
            bInstallMergeModule [i] = false;

        if ( sFeatures.indexOf ("SOM") > -1 )
        {
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerManager)] = true;
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerPostInstall)] = true;
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerJavaManager)] = true;
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerCore)] = true;
        }

        if ( sFeatures.indexOf ("SOC") > -1 )
        {
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerContainer)] = true;
            // PostInstall and Core are shared with the SOM branch, so setting them again is
            // harmless when both features are present.
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerPostInstall)] = true;
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerCore)] = true;
        }
        if ( sFeatures.indexOf ("SrvJADF") > -1 )
        {
            bInstallMergeModule [vMergeModuleNames.indexOf (sMM_esriServerJavaWebADF)] = true;
        }
    }

    /**
     * Returns true when no module is selected. Otherwise it checks every selected module rather
     * than stopping at the first gap, so the log lists all missing modules.
     */
    public static boolean verifyZipFiles (InstallerProxy ip)
    {
        System.out.println ("[MergeModuleManagerDevKit][verifyZipFiles] Verifying zip files");
        boolean bAllZipsAccountedFor = true;
        String sMergeDir = ip.substitute ("$Z_MERGE_LOCATION$");
        String sFileName = "";
        String sPlatform = MiscUtils.getPlatform ();
        File fZipFile = null;
        File fZipFilePlatform = null;

        for ( int i = 0; i < nNumberOfMergeModules; i++ )
        {
            if ( bInstallMergeModule [i] )
            {
                sFileName = vMergeModuleNames.get (i);
                fZipFile = new File (sMergeDir + "/" + sFileName + ".zip");
                fZipFilePlatform = new File (sMergeDir + "/" + sFileName + "_" + sPlatform + ".zip");

                // either the generic or the platform-specific archive is enough
                if ( !( fZipFile.exists () ) && !( fZipFilePlatform.exists () ) )
                {
                    bAllZipsAccountedFor = false;
                    // Logged once per missing module; the flag is only cleared, never set back.
                    MiscUtils.logError (ip, "VerifyInstallProperties", "Missing merge resource: " + vMergeModuleNames.get (i), 96);
                }
            }
        }

        System.out.println ("[MergeModuleManagerServer][verifyZipFiles] All DevKit Merge Modules accounted for? " + bAllZipsAccountedFor);

        if ( !bAllZipsAccountedFor )
        {
            String sMsg = MiscUtils.getResourceBundleString ("THIS_SETUP_CANNOT_LOCATE_VITAL_INSTALLER_RESOURCES_ON_YOUR_INSTALLATION_MEDIA._PLEASE_PROVIDE_YOUR_INSTALL_LOG_FILE_AND_THE_FOLLOWING_ERROR_TEXT_TO_YOUR_SOFTWARE_VENDOR")
                + "\n\n" + MiscUtils.getResourceBundleString ("ERROR:_CANNOT_LOCATE_REQUIRED_MERGE_ZIP_FILES.");
            // Stores the localized two-part message in an installer variable for the installer to
            // show, then reports failure.
            ip.setVariable ("$ZC_MERGE_ERROR_TXT$", sMsg);

            return false;
        }

        return true;
    }

    /**
     * Returns the total bytes for the selected modules, using sizes from
     * MergeModuleUtils.getZipSize.
     */
    public static long getDiskCost (InstallerProxy ip)
    {
        String sMergeDir = ip.substitute ("$Z_MERGE_LOCATION$");
        String sPlatform = MiscUtils.getPlatform ();
        String sZipFileName = "";
        String sZipFileNamePlatform = "";
        String sMMName = "";
        long nBytes = 0L;
        File fZipFile = null;
        File fZipFilePlatform = null;

        for ( int i = 0; i < nNumberOfMergeModules; i++ )
        {
            sMMName = vMergeModuleNames.get (i);

            if ( bInstallMergeModule [i] )
            {
                sZipFileName = sMergeDir + "/" + sMMName + ".zip";
                sZipFileNamePlatform = sMergeDir + "/" + sMMName + "_" + sPlatform + ".zip";
                fZipFile = new File (sZipFileName);
                fZipFilePlatform = new File (sZipFileNamePlatform);

                // If both the generic and the platform archive exist, both sizes are added. A
                // module with neither archive adds nothing here, because verifyZipFiles is the
                // method that reports missing archives.
                if ( fZipFile.exists () )
                {
                    nBytes += MergeModuleUtils.getZipSize (sZipFileName);
                    // Prints the running total, not this file's size: archives of 100 and 50 bytes
                    // log 100, then 150.
                    System.out.println ("[MergeModuleManagerServer][getDiskCost] Disk space needed for " + sZipFileName + " = " + nBytes + " bytes.");
                }

                if ( fZipFilePlatform.exists () )
                {
                    nBytes += MergeModuleUtils.getZipSize (sZipFileNamePlatform);
                    System.out.println ("[MergeModuleManagerServer][getDiskCost] Disk space needed for " + sZipFileNamePlatform + " = " + nBytes + " bytes.");
                }
            }
        }

        System.out.println ("[MergeModuleManagerServer][getDiskCost]Server bytes: " + nBytes);
        return nBytes;
    }
}
