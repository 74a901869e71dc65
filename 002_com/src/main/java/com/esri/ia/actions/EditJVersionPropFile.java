/*
 * Adds one entry to a jversion.properties file on install and removes it on uninstall; the entry
 * records this product, its release and its install location. Both paths first call populateVars,
 * which fills three static fields with the file path, key and value. install and uninstall then
 * read those fields, so populateVars must run before each use.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class EditJVersionPropFile extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("INSTALLING_THIS_PRODUCT_TO_JVERSION_PROPERTY_FILE...");
    private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("REMOVING_THIS_PRODUCT_FROM_JVERSION_PROPERTY_FILE...");

    /**
     * Shared static state written only by populateVars. Each call overwrites all three fields, so
     * values from an earlier call never carry over.
     */
    private static String sJVPropFile = "";
    private static String sPropertyName = "";
    private static String sPropertyValue = "";

    public final void install(InstallerProxy ip)
    {
        populateVars(ip);

        if (!"".equals(sJVPropFile))
        {
            PropFileUtils.setProperty(sJVPropFile, sPropertyName, sPropertyValue);
        }
        else
        {
            System.out.println("[EditJVersionPropFile][install] No path found to create jversion.properties."); //NON-NLS
        }
    }

    public final void uninstall(UninstallerProxy up)
    {
        populateVars(up);
        PropFileUtils.deleteProperty(sJVPropFile, sPropertyName);
    }

    public final String getInstallStatusMessage()   {return INSTALL_MESSAGE;}
    public final String getUninstallStatusMessage() {return UNINSTALL_MESSAGE;}

    private void populateVars(IAProxy iap)
    {
        String sProductName   = iap.substitute("$PRODUCT_NAME$");
        String sProductCode   = "";

        // Sets the numeric product code that forms the first field of the value: "2", "3" and "5"
        // for the three named products, and "0" for any other name.
        if (sProductName.equals("ArcGISEngineRT"))
        {
            sProductCode   = "2";
        }
        else if (sProductName.equals("ArcReader"))
        {
            sProductCode   = "3";
        }
        else if (sProductName.equals("ArcGISServer"))
        {
            sProductCode   = "5";
        }
        else
        {
            sProductCode   = "0";
        }

        String sReleaseVersion = MiscUtils.getReleaseVersion(iap);
        String sInstallDir = iap.substitute("$USER_INSTALL_DIR$");

        sJVPropFile = MiscUtils.getJVersionPropFilePath(iap);

        // For instance, "ArcGISServer" with release "11.0" installed in "/opt/arcgis/server" gives
        // the key JVERSION_ArcGISServer_11.0 and the value 5,11.0,/opt/arcgis/server. Because the
        // release is part of the key, releases of one product get separate entries.
        sPropertyName = "JVERSION_"+sProductName+"_"+sReleaseVersion;
        sPropertyValue = sProductCode+","+sReleaseVersion+","+sInstallDir;

        System.out.println("[EditJVersionPropFile][populateVars] jversion.properties path: " + sJVPropFile); //NON-NLS
        System.out.println("[EditJVersionPropFile][populateVars] jversion.properties property name: " + sPropertyName); //NON-NLS
        System.out.println("[EditJVersionPropFile][populateVars] jversion.properties property value: " + sPropertyValue); //NON-NLS
    }
}
