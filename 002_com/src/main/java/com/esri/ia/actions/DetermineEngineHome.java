/*
 * Settles the engine home for every product except "ArcGISEngineRT", "ArcReader" and
 * "ArcGISServer", which return without changes. nosxs_install takes Z_ENGINE_HOME from the
 * properties file at MiscUtils.getESRIPropFilePath and falls back to the current
 * $USER_INSTALL_DIR$ when that entry is empty.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class DetermineEngineHome extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE   =
        MiscUtils.getResourceBundleString("DETERMINING_ENGINE_HOME");
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip)
    {
        String sProduct = ip.substitute("$PRODUCT_NAME$");

        //some products always SXS and some are never SXS
        if (sProduct.equals("ArcGISEngineRT") ||
            sProduct.equals("ArcReader")      ||
            sProduct.equals("ArcGISServer"))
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

        //get (any) Z_ENGINE_HOME from the ESRI properties file, if it exists
        String sEngineHome = PropFileUtils.getProperty(sPropFile,"Z_ENGINE_HOME");

        // There is no second variable to try here. An empty entry goes straight to the install
        // dir, and in that case writing it back below leaves $USER_INSTALL_DIR$ unchanged.
        if ("".equals(sEngineHome))
        {
            // this is the assumed default
            sEngineHome = ip.substitute("$USER_INSTALL_DIR$");
        }

        System.out.println("[DetermineEngineHome][install] EngineHome = " + sEngineHome);

        // Both variables end up equal, so later actions that read $USER_INSTALL_DIR$ install into
        // the engine home.
        ip.setVariable("$Z_ENGINE_HOME$",sEngineHome);
        ip.setVariable("$USER_INSTALL_DIR$",sEngineHome);
    }
}
