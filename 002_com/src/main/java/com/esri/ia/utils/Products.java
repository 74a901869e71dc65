/*
 * Maps the installer's internal product keys to display names, and reads the build and version of
 * an existing install through InstallerProxy variable substitution. Display names come from the
 * resource bundle via MiscUtils or from fixed English strings, and unknown keys give an empty
 * string. installedVersion tries several sources in turn: an installer variable, two properties
 * files and then the ArcIMS files in the user's home. isVersionCompatible compares that result
 * with the media version. getEngineBuildNumber reads only the first line of build.txt under the
 * merge location, and all methods are static and read fresh from the installer and file system on
 * each call.
 */
package com.esri.ia.utils;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Product name constants and helpers for the installed product version.
 */
public class Products
{

    // Product Constants:
    public static final String sArcReader = "ArcReader";
    /**
     * These values are the exact, case-sensitive keys that getProductNameVisible matches with
     * equals, so changing one changes which display name callers get for it.
     */
    public static final String sArcGISEngineRT = "ArcGISEngineRT";
    public static final String sArcGISEngineDevKit = "ArcGISEngineDevKit";
    public static final String sArcGISEngineDevKitCPP = "ArcGISEngineDevKitCPP";
    public static final String sArcGISEngineDevKitJava = "ArcGISEngineDevKitJava";
    public static final String sArcObjectsSDKCPP = "ArcObjectsSDKCPP";
    public static final String sArcObjectsSDKJava = "ArcObjectsSDKJava";
    public static final String sArcGISServer = "ArcGISServer";
    public static final String sArcGISServerJADF = "ArcGISServerJavaADF";
    public static final String sArcIMSJADF = "ArcIMSJavaADF";
    public static final String sArcIMS = "ArcIMS";
    public static final String sArcGISJavaDoc = "ArcGISJavaDoc";
    public static final String sMOLE = "MOLE";
    public static final String sMilitaryAnalyst = "MilitaryAnalyst";
    public static final String sArcSDEDirectConnect = "ArcSDEDirectConnect";
    public static final String sArcSDEDirectConnectFwd = "ArcSDEDirectConnectFwd";
    public static final String sLicenseManager = "LicenseManager";
    public static final String sArcGISPortal = "ArcGISPortal";
    public static final String sArcGISRuntime = "ArcGISRuntime";
    public static final String sArcGISRuntimeSDKQt = "ArcGISRuntimeSDKQt";
    public static final String sArcGISRuntimeSDKJava = "ArcGISRuntimeSDKJava";
    /**
     * The value is "WebAdaptor", not the constant's name, and callers and property keys compare
     * against this value.
     */
    public static final String sArcGISWebAdaptor = "WebAdaptor";
    public static final String sArcGISSDS = "ArcGISSDS";
    public static final String sWebADFJava = "WebADFJava";
    public static final String sCityEngine = "CityEngine";
    public static final String sDataStore = "ArcGISDataStore";
    public static final String sCoordinateSystemsData = "CoordinateSystemsData";
    /**
     * The stored key is "WebGIS" even though the constant and its display name refer to Enterprise
     * Builder.
     */
    public static final String sEnterpriseBuilder = "WebGIS";
    public static final String sEnterpriseSDK = "EnterpriseSDK";
    public static final String sNotebookServer = "ArcGISNotebookServer";


    /*------------------------------------------------------------------------------
     * Method name  : getProductNameVisible
     * Parameter    : String sProductName
     * Return       : String
     * Description  : Given an ArcGIS product name used internally in the
     *                  installer, return the visible name for that product.
     *------------------------------------------------------------------------------*/
    public static String getProductNameVisible( String sProductName )
    {
        // equals is called on the argument, so a null sProductName throws NullPointerException.
        // All keys are distinct, so branch order does not affect the result, and anything
        // unmatched falls through to "".
        if ( sProductName.equals( sArcReader ) )
            return MiscUtils.getResourceBundleString( "ARCREADER" );
        else if ( sProductName.equals( sArcGISEngineRT ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_ENGINE" );
        else if ( sProductName.equals( sArcGISEngineDevKit ) )
            return "ArcGIS Engine Developer Kit";
        else if ( sProductName.equals( sArcGISEngineDevKitCPP ) )
            return "ArcGIS Engine Developer Kit C++";
        else if ( sProductName.equals( sArcGISEngineDevKitJava ) )
            return "ArcGIS Engine Developer Kit Java";
        else if ( sProductName.equals( sArcObjectsSDKCPP ) )
            return MiscUtils.getResourceBundleString( "ARCOBJECTS_SDK_FOR_CROSS_PLATFORM_C++" );
        else if ( sProductName.equals( sArcObjectsSDKJava ) )
            return MiscUtils.getResourceBundleString( "ARCOBJECTS_SDK_FOR_THE_JAVA_PLATFORM" );
        else if ( sProductName.equals( sArcGISServer ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_SERVER" );
        else if ( sProductName.equals( sArcGISServerJADF ) )
            return "ArcGIS Server Java ADF";
        else if ( sProductName.equals( sArcIMSJADF ) )
            return "ArcIMS Java ADF";
        else if ( sProductName.equals( sArcIMS ) )
            return "ArcIMS";
        else if ( sProductName.equals( sArcGISJavaDoc ) )
            return "ArcGIS Java SDK Documentation";
        else if ( sProductName.equals( sMOLE ) )
            return "ArcGIS Military Overlay Editor";
        else if ( sProductName.equals( sMilitaryAnalyst ) )
            return "ArcGIS Military Analyst";
        else if ( sProductName.equals( sArcSDEDirectConnect ) )
            return "ArcGIS Pre 9.3 GDB Direct Connect ";
        else if ( sProductName.equals( sArcSDEDirectConnectFwd ) )
            return "ArcGIS 9.3 GDB Direct Connect for 9.2 clients";
        else if ( sProductName.equals( sLicenseManager ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_LICENSE_MANAGER" );
        else if ( sProductName.equals( sArcGISPortal ) )
            return MiscUtils.getResourceBundleString( "PORTAL_FOR_ARCGIS" );
        else if ( sProductName.equals( sArcGISWebAdaptor ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_WEB_ADAPTOR_(JAVA)" );
        else if ( sProductName.equals( sArcGISSDS ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_SPATIAL_DATA_SERVER_FOR_THE_JAVA_PLATFORM" );
        else if ( sProductName.equals( sArcGISRuntime ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_RUNTIME" );
        else if ( sProductName.equals( sArcGISRuntimeSDKJava ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_RUNTIME_SDK_FOR_JAVA" );
        else if ( sProductName.equals( sArcGISRuntimeSDKQt ) )
            return MiscUtils.getResourceBundleString( "ARCGIS_RUNTIME_SDK_FOR_QT" );
        else if ( sProductName.equals( sWebADFJava ) )
            return "ArcGIS Web Applications for the Java Platform";
        else if ( sProductName.equals( sCityEngine ) )
            return "CityEngine";
        else if ( sProductName.equals( sDataStore ) )
            return "ArcGIS Data Store";
        else if ( sProductName.equals( sCoordinateSystemsData ) )
            return "ArcGIS Coordinate Systems Data";
        else if ( sProductName.equals( sEnterpriseBuilder ) )
            return "ArcGIS Enterprise Builder";
        else if ( sProductName.equals( sEnterpriseSDK ) )
            return "ArcGIS Enterprise SDK";
        else if ( sProductName.equals( sNotebookServer ) )
            return "ArcGIS Notebook Server";
        else
            return "";
    }


    /*------------------------------------------------------------------------------
     * Method name  : getEngineBuildNumber
     * Parameter    : InstallerProxy ip
     * Return       : String
     * Description  : Returns the ArcGIS Engine build number from the file merged by
     *                  install named build.txt
     *------------------------------------------------------------------------------*/
    public static String getEngineBuildNumber( InstallerProxy ip )
    {
        // The path is the substituted merge location with "/build.txt" appended, so the variable
        // must resolve to a directory for the file check to succeed.
        String sBuildFile = ip.substitute( "$Z_MERGE_LOCATION$" ) + "/build.txt";

        try
        {
            if( new File( sBuildFile ).exists() )
            {
                // Only the first line is read. readLine returns null for an empty file, so this
                // method can return null rather than "" in that case.
                BufferedReader inputFile = new BufferedReader( new FileReader( sBuildFile ) );
                String sBuildNumber = inputFile.readLine();
                inputFile.close();

                System.out.println( "[Products][getEngineBuildNumber] Build Number: " + sBuildNumber );
                return sBuildNumber;
            }
            else
            {
                // A missing file is only logged, and control falls through to the final empty
                // return.
                System.out.println( "[Products][getEngineBuildNumber] Build Number not found in " + sBuildFile + "!" );
            }
        }
        catch( IOException ioe )
        {
            // An IOException from opening or reading is logged and also ends in the empty return
            // below.
            System.out.println( "[Products][getEngineBuildNumber]" +  ioe.getMessage() );
        }

        // "" covers both a missing file and a read error, so callers cannot tell the two apart.
        return "";
    }


    /*------------------------------------------------------------------------------
     * Method name  : installedVersion
     * Parameter    : InstallerProxy ip
     * Return       : String
     * Description  : Returns the currently installed version for Engine Products
     *-----------------------------------------------------------------------------*/
    public static String installedVersion( InstallerProxy ip )
    {
        // The value is trimmed so that a whitespace-only substitution counts as empty and moves on
        // to the next source.
        String sVer = ip.substitute("$Z_INSTALLED_REAL_VERSION$").trim();

        if( "".equals( sVer ) )
        {
            // Second source is Z_REAL_VERSION in the file named by $Z_ENGINE_PROP_FILE$.
            // PropFileUtils.getProperty returns "" when the file or key is absent, so the fallback
            // continues.
            sVer = PropFileUtils.getProperty( ip.substitute( "$Z_ENGINE_PROP_FILE$" ).trim(),
                                              "Z_REAL_VERSION" );
        }

        if( "".equals( sVer ) )
        {
            // Third source is the same key in the ESRI properties file whose path MiscUtils
            // derives from the installer.
            sVer = PropFileUtils.getProperty( MiscUtils.getESRIPropFilePath( ip ), "Z_REAL_VERSION" );
        }

        if( "".equals( sVer ) )
        {
            // Last source is the ArcIMS version, taken from ArcIMS_InstalledFeatures.log or from
            // .ArcIMS.version under the recorded ArcIMS home.
            sVer = PropFileUtils.getIMSVersion( MiscUtils.getUserHome( ip ) );
        }

        System.out.println( "[Products][installedVersion] Installed Version: " + sVer );

        if( "".equals( sVer ) )
        {
            // Placeholder text is returned instead of "" when every source is empty. A caller
            // comparing versions then sees a mismatch unless the other side is literally "previous
            // version".
            return "previous version";
        }
        else
        {
            return sVer;
        }
    }


    /*------------------------------------------------------------------------------
     * Method name  : isVersionCompatible
     * Parameter    : InstallerProxy ip
     * Return       : Boolean
     * Description  : Returns true if the CD version matches installed version
     *-----------------------------------------------------------------------------*/
    public static boolean isVersionCompatible( InstallerProxy ip )
    {
        // The media version is trimmed before the exact, case-sensitive comparison below.
        String sVersionCD = ip.substitute( "$Z_REAL_CD_VERSION$" ).trim();
        System.out.println( "[Products][isVersionCompatible] $Z_REAL_CD_VERSION$: " + sVersionCD );

        // installedVersion is called here for logging and again on the return line, so the whole
        // fallback chain and its file reads run twice per call.
        System.out.println( "[Products][isVersionCompatible] Version compatible? " +
                sVersionCD.equals( installedVersion( ip ) ) );

        // This is a plain string match with no numeric ordering. For example, CD "10.9.1" against
        // installed "10.9.1" is true, against "10.9" is false, and against "previous version"
        // (nothing found) is false.
        return ( sVersionCD.equals( installedVersion( ip ) ) ) ? true : false;
    }

}
