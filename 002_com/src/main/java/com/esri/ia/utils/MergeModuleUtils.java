/*
 * Helpers for the merge-module step: one settles and checks the merge directory, and the other
 * totals an archive's uncompressed size.
 */
package com.esri.ia.utils;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MergeModuleUtils
{
    public static boolean verifyMergeDir (InstallerProxy ip)
    {
        // A non-empty $MERGE_DIR$ overrides $Z_MERGE_LOCATION$; otherwise the existing location is
        // checked as it is.
        if ( !"".equals (ip.substitute ("$MERGE_DIR$")) )
            ip.setVariable ("$Z_MERGE_LOCATION$", ip.substitute ("$MERGE_DIR$"));

        String sMergeDir = ip.substitute ("$Z_MERGE_LOCATION$");

        // A path that does not exist or names a regular file fails here, logs the error and leaves
        // a message in $ZC_MERGE_ERROR_TXT$.
        if ( !( ( new File (sMergeDir) ).isDirectory () ) )
        {
            MiscUtils.logError (ip, "VerifyInstallProperties", MiscUtils.getResourceBundleString ("MERGE_MODULE_DIRECTORY_NOT_VALID"), 96);
            String sMsg = MiscUtils.getResourceBundleString ("THIS_SETUP_CANNOT_LOCATE_VITAL_INSTALLER_RESOURCES_ON_YOUR_INSTALLATION_MEDIA._PLEASE_PROVIDE_YOUR_INSTALL_LOG_FILE_AND_THE_FOLLOWING_ERROR_TEXT_TO_YOUR_SOFTWARE_VENDOR")
                + ": \n" + MiscUtils.getResourceBundleString ("CANNOT_LOCATE_MERGE_DIRECTORY.");
            ip.setVariable ("$ZC_MERGE_ERROR_TXT$", sMsg);

            return false;
        }

        return true;
    }

    // sums the uncompressed sizes of all entries in the archive
    public static long getZipSize (String sZipName)
    {
        long nBytes = 0L;
        ZipFile fZip;

        try
        {
            fZip = new ZipFile (sZipName);
            Enumeration<?> e = fZip.entries ();

            while ( e.hasMoreElements () )
            {
                ZipEntry entry = (ZipEntry) e.nextElement ();
                nBytes += entry.getSize ();
            }

            fZip.close ();
        }
        catch ( IOException ioe )
        {
            // On an I/O error the method prints it and returns whatever total it had reached,
            // which is 0 if the archive could not be opened.
            System.out.println ("[MergeModuleUtils][getZipSize] Exception: " + sZipName);
            System.out.println ("[MergeModuleUtils][getZipSize] " + ioe.toString ());
        }

        return nBytes;
    }
}
