package com.esri.ia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The PropertiesFileWrapper Class
 * provides a wrapper around a properties file.
 */

public class PropertiesFileWrapper
{
    /**
     * Each instance holds its own copy of the file. Two instances writing the same file do not see
     * each other's changes; the last save wins.
     */
    private final Properties props = new Properties();

    /*---------------------------------------------------------------------
     * Constructor: PropertiesFileWrapper
     * Description: Loads the property file in a properties object
     * Parameters : The property file.
     *
     *--------------------------------------------------------------------*/
    public PropertiesFileWrapper(String sPropFile)
    {
        // A missing file leaves the properties empty instead of failing. This lets setProperty
        // create a new file on save. Other read errors likewise leave whatever was loaded so far.
        try
        {
            System.out.println("[PropertiesFileWrapper] Open existing prop file: " + sPropFile);
            FileInputStream fPropFile = new FileInputStream(sPropFile);
            try
            {
                props.load(fPropFile);
            }
            finally
            {
                fPropFile.close();
            }
        }
        catch( FileNotFoundException fnfe )
        {
            System.out.println("[PropertiesFileWrapper] " + sPropFile + " not found - First time run on this profile/machine");
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /*---------------------------------------------------------------------
     * Method name  : getKeys
     * Parameters   : None
    * Return       :  Enumeration
     * Description  : Retrieve all the keys in the properties object
     *
     *--------------------------------------------------------------------*/
    public final Enumeration<?> getKeys()
    {
        // Key order is not specified by Hashtable, so callers must not depend on file order.
        return props.keys();
    }

    /*---------------------------------------------------------------------
     * Method name  : getProperty
     * Parameters   : String sKey
    * Return       :  String sTemp
     * Description  : Retrieve the specific key/value pair from the properties object
     *
     *--------------------------------------------------------------------*/
    public final String getProperty(String sKey)
    {
        // An absent key maps to "", so callers test for "" rather than null.
        String sTemp = props.getProperty(sKey);

        if (sTemp == null)
        {
            return "";
        }
        return sTemp;
    }

    /*---------------------------------------------------------------------
     * Method name  : setProperty
    * Parameters   : String sKey, String sValue
    * Return       :  void
     * Description  : Sets the key/value pair in the properties object
     *
     *--------------------------------------------------------------------*/
    public final void setProperty(String sKey, String sValue)
    {
        // A null value throws NullPointerException from the underlying Hashtable.
        props.setProperty(sKey, sValue);
    }

    /*---------------------------------------------------------------------
     * Method name  : deleteProperty
     * Parameters   : String sKey
     * Return       : void
     * Description  : Removes the key/value pair from the properties object
     *
     *--------------------------------------------------------------------*/
    public final void deleteProperty(String sKey)
    {
        props.remove(sKey);
    }

    /*---------------------------------------------------------------------
     * Method name  : save
    * Parameters   : String sFileName
    * Return       : boolean - true once the file is written and closed
     * Description  : Saves the property file
     *
     *--------------------------------------------------------------------*/
    public final boolean save(String sFileName)
    {
        System.out.println("[PropertiesFileWrapper][save] Saving " + sFileName);
        boolean bSaved = false;
        try
        {
            // Opening the stream truncates the file, and store writes every key plus a date
            // comment line. Original order and comments are not kept.
            FileOutputStream fFileName = new FileOutputStream(sFileName);
            try
            {
                props.store(fFileName, null);
            }
            finally
            {
                fFileName.close();
            }
            bSaved = true;
        }
        catch( FileNotFoundException fnfe )
        {
            // Here this exception means the file could not be created or opened for writing, for
            // example because of a missing directory or no permission.
            System.out.println("[PropertiesFileWrapper][save] " + sFileName + " not found - First Time run on this profile/machine");
        }
        catch( IOException ioe )
        {
            System.out.println("[PropertiesFileWrapper][save] IOException thrown, printing stack trace...");
            ioe.printStackTrace();
        }
        // This only checks that the file exists afterwards. It cannot detect a partial write.
        if(!new File( sFileName ).exists())
        {
            System.out.println("[PropertiesFileWrapper][save] Attempt to save failed, file does not exist: " + sFileName);
        }
        return bSaved;
    }
}
