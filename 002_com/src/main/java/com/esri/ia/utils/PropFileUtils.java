package com.esri.ia.utils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Helpers that read and write properties files. Some helpers also shell out through
 * MiscUtils.runCommand (uname, ls, grep, cat).
 */
public class PropFileUtils
{

    /*------------------------------------------------------------------------------
     * Method name  : shellQuote
     * Parameters   : String sArg
     * Returns      : String
     * Description  : Wraps a value in single quotes so the shell passes it as one
     *                  literal argument.
     *----------------------------------------------------------------------------*/
    private static String shellQuote( String sArg )
    {
        // Each embedded quote becomes '\'' (close quote, escaped quote, reopen). For example, a'b
        // becomes 'a'\''b'.
        return "'" + sArg.replace( "'", "'\\''" ) + "'";
    }

    /*------------------------------------------------------------------------------
     * Method name  : getProperty
     * Parameters   : String sPropFile, String sKey
     * Returns      : String
     * Description  : Retrieve the value of a property from a properties file.
     *----------------------------------------------------------------------------*/
    public static String getProperty( String sPropFile, String sKey )
    {
        // "" is returned both when the file is missing and when the key is absent or empty.
        // Callers cannot tell these cases apart.
        String sValue = "";

        if( new File( sPropFile ).exists() )
        {
            PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
            sValue = pfw.getProperty( sKey );
            System.out.println( "[PropFileUtils][getProperty] Value of " + sKey + "=" + sValue + " in file " + sPropFile );
        }

        return sValue;
    }


    /*------------------------------------------------------------------------------
     * Method name  : setProperty
     * Parameters   : String sPropFile, String sKey, String sValue
     * Returns      : void
     * Description  : Sets the value of a property in a properties file.
     *-----------------------------------------------------------------------------*/
    public static void setProperty( String sPropFile, String sKey, String sValue )
    {
        // The whole file is reloaded and rewritten. If the file does not exist, the save creates
        // it holding only this key. Comments in the file are not kept.
        PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
        System.out.println( "[PropFileUtils][setProperty] Set " + sKey + " to " + sValue + " in file " + sPropFile );
        pfw.setProperty( sKey, sValue );
        pfw.save( sPropFile );
    }


    /*------------------------------------------------------------------------------
     * Method name  : deleteProperty
     * Parameters   : String sPropFile, String sKey
     * Returns      : void
     * Description  : Removes a property from a properties file.
     *-----------------------------------------------------------------------------*/
    public static void deleteProperty( String sPropFile, String sKey )
    {
        // This rewrites the file in the same way as setProperty. Removing an absent key still
        // rewrites it.
        PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
        System.out.println( "[PropFileUtils][deleteProperty] Deleting " + sKey + " in file " + sPropFile );
        pfw.deleteProperty( sKey );
        pfw.save( sPropFile );
    }


    /*------------------------------------------------------------------------------
     * Method name  : cleanupArcGISPath
     * Parameters   : String sPropFile, String sArcGISPathKey
     * Returns      : void
     * Description  : The ESRI.properties file contains a reference count for each
     *                  product installed.  If there are no other products installed,
     *                  set device's ARCHOME to empty.
     *-----------------------------------------------------------------------------*/
    public static void cleanupArcGISPath( String sPropFile, String sArcGISPathKey )
    {
        // Every *_REFCOUNT key is summed. A non-numeric or empty count throws
        // NumberFormatException. For example, A_REFCOUNT=1 and B_REFCOUNT=0 give 1, so the path is
        // kept.
        int nRefs = 0;
        PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
        Enumeration<?> eKeys = pfw.getKeys();

        while( eKeys.hasMoreElements() )
        {
            String sKey = eKeys.nextElement().toString();

            if( sKey.endsWith( "_REFCOUNT" ) )
            {
                nRefs += Integer.parseInt( pfw.getProperty( sKey ) );
            }
        }

        if( nRefs == 0 )
        {
            System.out.println( "[PropFileUtils][cleanupArcGISPath] Setting ArcGIS HOME to empty string" );
            // The path key is set to "", not removed. setProperty reloads the file, so pfw is not
            // reused for the write.
            setProperty( sPropFile, sArcGISPathKey, "" );
        }
    }


    /*------------------------------------------------------------------------------
     * Method name  : listInstalledProducts
     * Parameters   : String sPropFile, String sHome, String sCurrentVersion, boolean bListConflictingOnly
     * Returns      : String sInstalledProductList
     * Description  : List the currently installed products from the CommonFiles
     *                  .install files, the properties file and the ArcIMS files
     *-----------------------------------------------------------------------------*/
    public static String listInstalledProducts(String sPropFile, String sHome, String sCurrentVersion, boolean bListConflictingOnly)
    {
        String sInstalledProductList = "";
        // The host name from uname -n is part of the path, so each machine sharing a home
        // directory has its own CommonFiles.
        String sCommonFiles = sHome + "/.esriprogramfiles/" + MiscUtils.runCommand(false, "uname -n") + "/CommonFiles";

        if( new File( sCommonFiles ).exists() )
        {
            System.out.println( "[PropFileUtils][listInstalledProducts] looking in " + sCommonFiles );

            // Only the directory is quoted, so spaces in it survive while the /.*.install glob is
            // still expanded by the shell.
            String sDotInstallFiles = MiscUtils.runCommand( true, "ls -A1 " + shellQuote( sCommonFiles ) + "/.*.install 2>/dev/null" );
            // only if files exist, process them for the list output
            if( !sDotInstallFiles.isEmpty() )
            {
                // Skip the list if the current version is among the files
                if( !sDotInstallFiles.contains( sCurrentVersion ) )
                {
                    // File list to product list format
                    sDotInstallFiles = sDotInstallFiles.replaceAll(sCommonFiles + "/", "");
                    // This step and the next turn ".ArcGISServer_1081.install" into
                    // "ArcGISServer:empty,". It relies on each listed entry ending in a newline.
                    // Removing every dot also strips dots from the names.
                    sDotInstallFiles = sDotInstallFiles.replaceAll("\\.", "");
                    sDotInstallFiles = sDotInstallFiles.replaceAll("_[0-9]*install\n", ":empty,");
                    // Remove trailing comma
                    sDotInstallFiles = sDotInstallFiles.substring(0,sDotInstallFiles.length()-1);
                    sInstalledProductList = sDotInstallFiles;
                }
            }
        }

        // The legacy sources are also read when the CommonFiles list was skipped because it
        // contains the current version.
        if( sInstalledProductList.isEmpty() )
        {
            // If no dot install file(s) present for the Common File, also check legacy file(s)!
            if (!sPropFile.isEmpty() && new File(sPropFile).exists())
            {
                System.out.println( "[PropFileUtils][listInstalledProducts] looking in " + sPropFile );

                // In conflicting-only mode, lines starting with Z_ArcGISRuntime are dropped.
                if(bListConflictingOnly)
                {
                    // Filter out runtime
                    sInstalledProductList = MiscUtils.runCommand( true, "grep \"Z_.*_INSTALL_DIR\" " + shellQuote( sPropFile ) + " | grep -v \"^Z_ArcGISRuntime\"" );
                }
                else
                {
                    sInstalledProductList = MiscUtils.runCommand( true, "grep \"Z_.*_INSTALL_DIR\" " + shellQuote( sPropFile ) );
                }
                // "Z_ArcGISServer_INSTALL_DIR=/opt/arcgis" becomes ",ArcGISServer:/opt/arcgis";
                // the leading comma is cut below. Entries here carry a directory, where
                // CommonFiles entries carry "empty".
                sInstalledProductList = sInstalledProductList.replaceAll( "_INSTALL_DIR=", ":" );
                sInstalledProductList = sInstalledProductList.replaceAll( "Z_", "," );
                sInstalledProductList = sInstalledProductList.replaceAll( "\n", "" );

                // trim off the leading comma
                if( !sInstalledProductList.isEmpty() )
                {
                    sInstalledProductList = sInstalledProductList.substring( 1 );
                }
            }

            // Also check the ArcIMS legacy file(s)
            if (new File(sHome + "/ArcIMS_InstalledFeatures.log").exists() || new File(sHome + "/SetupArcIMS.properties").exists())
            {
                // ArcIMS is added only when either of its legacy files exists in the home
                // directory, and it always uses the "empty" placeholder.
                System.out.println( "[PropFileUtils][listInstalledProducts] looking in ArcIMS logs" );
                if (!sInstalledProductList.isEmpty())
                {
                    sInstalledProductList = sInstalledProductList + ",";
                }
                sInstalledProductList = sInstalledProductList + "ArcIMS:empty";
            }
        }

        System.out.println( "[PropFileUtils][listInstalledProducts] sInstalledProductList = " + sInstalledProductList );
        return sInstalledProductList;
    }


    /*------------------------------------------------------------------------------
     * Method name  : getIMSVersion
     * Parameters   : String sHome
     * Returns      : String - returns the version number of the IMS installed
     * Description  : Reads the contents of the ArcIMS_InstalledFeatures.log file and extracts the version number.
     *                If this file does not exists, attempts to get version
     *                number from .ArcIMS.version
     *-----------------------------------------------------------------------------*/
    public static String getIMSVersion( String sHome )
    {
        // The version comes from the "ArcIMS - " line of the log if present, otherwise from
        // tools/.ArcIMS.version under the ArcIMS home. "" means not found.
        String sVersion = "";

        if (new File(sHome + "/ArcIMS_InstalledFeatures.log").exists())
        {
            sVersion = MiscUtils.runCommand(true,"grep \"ArcIMS - \" " + shellQuote(sHome + "/ArcIMS_InstalledFeatures.log"));
            sVersion = sVersion.replaceAll("ArcIMS - ", "");
            sVersion = sVersion.trim();
        }
        // Check in legacy location
        if ( sVersion.isEmpty() && new File(sHome + "/SetupArcIMS.properties").exists())
        {
            // retrieve the variable for where arcims is installed
            String sAIMSHome = MiscUtils.runCommand(true,"grep Z_AIMSHOME= " + shellQuote(sHome + "/SetupArcIMS.properties"));

            // Z_AIMSHOME takes precedence. USER_INSTALL_DIR is used only when Z_AIMSHOME is
            // absent, with "/arcims" appended.
            if ( !sAIMSHome.isEmpty() )
            {
                sAIMSHome = sAIMSHome.replaceAll("Z_AIMSHOME=","");
                sAIMSHome = sAIMSHome.trim();
            }
            else
            {
                String sInstallDir = MiscUtils.runCommand(true,"grep USER_INSTALL_DIR= " + shellQuote(sHome + "/SetupArcIMS.properties"));
                if ( !sInstallDir.isEmpty() )
                {
                    sAIMSHome = sInstallDir.replaceAll("USER_INSTALL_DIR=","");
                    sAIMSHome = sAIMSHome.trim();
                    sAIMSHome = sAIMSHome + "/arcims";
                }
            }

            // go to where arcims is installed and grab the version number
            if (new File(sAIMSHome + "/tools/.ArcIMS.version").exists())
            {
                sVersion = MiscUtils.runCommand(true,"cat " + shellQuote(sAIMSHome + "/tools/.ArcIMS.version"));
                sVersion = sVersion.trim();
            }
        }

        return sVersion;
    }


    /*------------------------------------------------------------------------------
     * Method name  : deletePropFile
     * Parameters   : String sPropFile
     * Returns      : void
     * Description  : Verify if property file exists for .ESRI and delete it if
     *                 no product install directory is set in it.
     *-----------------------------------------------------------------------------*/
    public static void deletePropFile(String sPropFile)
    {
        // delete the .ESRI.properties file
        File fESRIpropfile = new File(sPropFile);
        // The file is deleted when no Z_*_INSTALL_DIR key has a value, including when there are no
        // such keys at all. Other keys, such as ref counts, do not keep it alive.
        if(fESRIpropfile.exists())
        {
            System.out.println("[PropFileUtils][deletePropFile] .ESRI.properties file " + sPropFile + " exists");
            // delete if all install directories are empty
            PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
            boolean bPropFileIsEmpty = true;
            Enumeration<?> eKeys = pfw.getKeys();

            while( eKeys.hasMoreElements() )
            {
                String sKey = eKeys.nextElement().toString();
                System.out.println("[PropFileUtils][deletePropFile] .ESRI.properties file contains " + sKey);

                if(sKey.startsWith("Z_") && sKey.endsWith("_INSTALL_DIR"))
                {
                    if ( !(pfw.getProperty(sKey).isEmpty()) )
                    {
                        System.out.println("[PropFileUtils][deletePropFile] Setting bPropFileIsEmpty = false");
                        bPropFileIsEmpty = false;
                        break;
                    }
                }
            }
            if ( bPropFileIsEmpty )
            {
                try
                {
                    // A delete failure is only logged, and the file stays in place.
                    FileUtils.deleteFile( fESRIpropfile );
                }
                catch ( IOException ioe )
                {
                    System.out.println("[PropFileUtils][deletePropFile] try/catch delete ESRI Properties file");
                    ioe.printStackTrace();
                }
            }
        }
    }

}
