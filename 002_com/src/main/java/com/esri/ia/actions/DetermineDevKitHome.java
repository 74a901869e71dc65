/*
 * Settles the developer kit home for every product except "ArcGISEngineRT" and "ArcReader", which
 * are left untouched. nosxs_install tries three sources in order and stops at the first non-empty
 * one: the Z_DEVKIT_HOME entry in the properties file at MiscUtils.getESRIPropFilePath, then
 * $MM_DEVKIT_HOME$, then $USER_INSTALL_DIR$.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class DetermineDevKitHome extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE   =
        MiscUtils.getResourceBundleString("DETERMINING_DEV_KIT_HOME");
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip)
    {
        String sProduct = ip.substitute("$PRODUCT_NAME$");

        //some products always SXS and some are never SXS
        if (sProduct.equals("ArcGISEngineRT") ||
            sProduct.equals("ArcReader"))
        {
            //do nothing
            return;
        }
        else
        {
            nosxs_install(ip);
        }
    }

    public void uninstall( UninstallerProxy up ) {}

    public final String getInstallStatusMessage()   {return INSTALL_MESSAGE;}
    public final String getUninstallStatusMessage() {return UNINSTALL_MESSAGE;}

    private void nosxs_install(InstallerProxy ip)
    {
        String sPropFile = MiscUtils.getESRIPropFilePath(ip);

        //get (any) Z_DEVKIT_HOME from the ESRI properties file, if it exists
        String sDevKitHome = PropFileUtils.getProperty(sPropFile,"Z_DEVKIT_HOME");

        // A null result also fails both equals tests, so only an empty string sends the lookup to
        // the fallbacks.
        if ("".equals(sDevKitHome))
        {
            //fall back to the MM_DEVKIT_HOME variable
            sDevKitHome = ip.substitute("$MM_DEVKIT_HOME$");
        }

        // finally - this is the assumed default
        if ("".equals(sDevKitHome))
        {
            sDevKitHome = ip.substitute("$USER_INSTALL_DIR$");
        }

        System.out.println("[DetermineDevKitHome][install] DevKitHome: " + sDevKitHome);

        // Writing the result back into $USER_INSTALL_DIR$ makes later actions that read the
        // install dir use the devkit home.
        ip.setVariable("$Z_DEVKIT_HOME$",sDevKitHome);
        ip.setVariable("$USER_INSTALL_DIR$",sDevKitHome);
    }
}
