package com.esri.ia.utils;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Ref counts are kept as a comma-separated list of parent apps under one key and a number under
 * another. Both are updated together.
 */
public class RefCountUtils
{

    /*------------------------------------------------------------------------------
         * Method name  : incrementRefCount
     * Parameters   : String sPropFile, String sParentApp, String sRefsKey, String sRefCountKey
         * Returns      : void
         * Description  : increments the number of parent products which require ArcOjbects to run
     *----------------------------------------------------------------------------*/
    public static void incrementRefCount(String sPropFile, String sParentApp, String sRefsKey, String sRefCountKey)
        {
                // The count changes only when the app is added to the list. For example, list "A"
                // with count 1 plus "B" gives "A,B" and 2. Repeating "B" changes nothing.
                System.out.println("[RefCountUtils] IncrementRefCount : " + sRefsKey + " | " + sParentApp);
        PropertiesFileWrapper pfw = new PropertiesFileWrapper(sPropFile);

        // get apps currently using arcobjects
        String sAppsUsingAO = pfw.getProperty(sRefsKey);

        // if no apps using it currently or if the app is not in the list then continue
        if(("".equals(sAppsUsingAO)) || (("," + sAppsUsingAO + ",").indexOf("," + sParentApp + ",") == -1))
        {
            // add app to the end of the list, comma separated
            if("".equals(sAppsUsingAO))
            {
                pfw.setProperty(sRefsKey, sParentApp);
            }
            else
            {
            sAppsUsingAO = sAppsUsingAO + ","
                          + sParentApp;
            pfw.setProperty(sRefsKey, sAppsUsingAO);
            }

            // get number of parent products currently using ArcObjects
            String sRefCount = pfw.getProperty(sRefCountKey);

            int nRefCount = 0;

            if(!"".equals(sRefCount))
            {
                // A missing count starts at 0. A non-numeric count throws NumberFormatException
                // before anything is saved.
                nRefCount = Integer.parseInt(sRefCount);
            }
            // add one to the refcount
            pfw.setProperty(sRefCountKey, String.valueOf(nRefCount + 1));

            // The file is written only when the list and count changed.
            pfw.save(sPropFile);

        }
    }

    /*------------------------------------------------------------------------------
     * Method name  : decrementRefCount
     * Parameters   : String sPropFile, String sParentApp, String sRefsKey, String sRefCountKey
     * Returns      : void
     * Description  : This method decrements the number of parent applications which make
     * use of ArcObjects
     *------------------------------------------------------------------------------*/
    public static void decrementRefCount(String sPropFile, String sParentApp, String sRefsKey, String sRefCountKey)
    {
        // This does nothing when the file is missing or the app is not listed.
        int nRefCount = 1;

        if(new File( sPropFile ).exists())
        {
            PropertiesFileWrapper pfw = new PropertiesFileWrapper(sPropFile);

            // get the comma delimited list of apps that knowingly use ArcObjects
            String sAppList = pfw.getProperty(sRefsKey);

            // if appList does not contain the parent product then skip this step
            if(!"".equals(sAppList))
            {
                if(("," + sAppList + ",").indexOf("," + sParentApp + ",") != -1)
                {
                    // tokenize the list
                    StringTokenizer tAppList = new StringTokenizer(sAppList, ",");
                    // The list is rebuilt without any token exactly equal to the app. For example,
                    // "A,B,C" minus B gives "A,C". Empty tokens from doubled commas disappear.
                    StringBuilder sNewAppList = new StringBuilder("");

                    String sToken;

                    // walk through the comma delimited list and keep every product
                    // string other than sParentApp
                    while(tAppList.hasMoreTokens())
                    {
                        sToken = tAppList.nextToken();
                        if(!(sToken.equals(sParentApp)))
                        {
                            if (0 != sNewAppList.length()) sNewAppList.append(',');

                            sNewAppList.append(sToken);
                        }
                    }

                    // store the updated list
                    pfw.setProperty(sRefsKey, sNewAppList.toString());

                    // gets the number of apps that use ArcObjects
                    nRefCount = Integer.parseInt(pfw.getProperty(sRefCountKey));

                    if(nRefCount > 0)
                    {
                        nRefCount--;

                        pfw.setProperty(sRefCountKey, String.valueOf(nRefCount));
                    }

                    // The updated list and count are written together in one save.
                    pfw.save(sPropFile);
                }
            }
        }
    }

    /*------------------------------------------------------------------------------
     * Method name  : getRefCount
     * Parameters   : String sPropFile, String sRefCountKey
     * Returns      : int
     * Description  : This method returns the number of apps that are using ArcObjects
     *------------------------------------------------------------------------------*/
    public static int getRefCount(String sPropFile, String sRefCountKey)
    {
        // A missing file or key yields 0. A non-numeric value throws NumberFormatException.
        int nRefCount = 0;

        String sRefCount = PropFileUtils.getProperty( sPropFile, sRefCountKey );

        if(!"".equals(sRefCount))
        {
            nRefCount = Integer.parseInt(sRefCount);
        }

                System.out.println( "[RefCountUtils][getRefCount] Value of " + sRefCountKey + " in " + sPropFile + ":" + nRefCount );

        return nRefCount;
    }

    /*------------------------------------------------------------------------------
     * Method name  : setRefCount
     * Parameters   : String sPropFile, String sProperty, String sValue
     * Returns      : void
     * Description  : Sets the reference count equal to the value passed in
     *------------------------------------------------------------------------------*/
    public static void setRefCount( String sPropFile, String sProperty, String sValue )
    {
        System.out.println( "[RefCountUtils][setRefCount] Setting property [" + sProperty + "] in file :" + sPropFile );

        // Only the given key is overwritten. The parent app list is left unchanged.
        PropertiesFileWrapper pfw = new PropertiesFileWrapper( sPropFile );
        pfw.setProperty( sProperty, sValue );
        pfw.save(sPropFile);
    }


    /**
     * A key that is present with an empty value counts as absent.
     */
    public static boolean refCounterExists( String sPropFile, String sRefCountKey )
    {
        String sRefCounterVal = PropFileUtils.getProperty( sPropFile, sRefCountKey );
        return !( sRefCounterVal.equals( "" ) );
    }
}
