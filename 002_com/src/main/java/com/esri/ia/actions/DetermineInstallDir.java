/*
 * Normalises $USER_INSTALL_DIR$ so that it ends in an arcgis folder, choosing one of two rules by
 * product name. Side-by-side products go through sxs_install, which appends arcgis plus a product
 * subfolder, but only for three of them. Every other product goes through nosxs_install, which
 * only makes sure the path ends in /arcgis. Both methods read the variable, adjust the string and
 * write it back.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class DetermineInstallDir extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE   =
        MiscUtils.getResourceBundleString("DETERMINING_INSTALL_DIR");
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip)
    {
        String sProduct = ip.substitute("$PRODUCT_NAME$");

        //some products always SXS and some are never SXS
        if (sProduct.equals("ArcObjectsSDKJava")  ||
            sProduct.equals("ArcGISDataStore") ||
            sProduct.equals("ArcGISServer")       ||
            sProduct.equals("EnterpriseSDK")      ||
            sProduct.equals("ArcGISNotebookServer"))
        {
            // SXS conditioning
            sxs_install(ip);
        }
        else
        {
            nosxs_install(ip);
        }
    }

    // force arcgis or arcgis/product into install dir
    private void sxs_install(InstallerProxy ip)
    {
        String sProduct    = ip.substitute("$PRODUCT_NAME$");
        String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");

        // The default subfolder is the lowercased product name; for example, "EnterpriseSDK" gives
        // "/enterprisesdk". Two products override it below.
        String sProductDir = "/" + sProduct.toLowerCase();

        if (sProduct.equals("ArcGISDataStore"))
        {
            sProductDir = "/datastore";
        }

        if (sProduct.equals("ArcGISNotebookServer"))
        {
            sProductDir = "/notebookserver";
        }

        // only these products get the arcgis/product folder appended
        if (sProduct.equals("ArcGISDataStore") ||
            sProduct.equals("EnterpriseSDK")   ||
            sProduct.equals("ArcGISNotebookServer"))
        {
            System.out.println("[DetermineInstallDir][install] InstallDir from IA: " + sInstallDir);

            // add arcgis if does not already exist
            if (!sInstallDir.endsWith("/arcgis") && !sInstallDir.endsWith("/arcgis" + sProductDir))
            {
                sInstallDir += "/arcgis";
            }

            // add specific subfolder if it does not already exist
            if (!sInstallDir.endsWith(sProductDir))
            {
                sInstallDir += sProductDir;
            }

            // For "ArcObjectsSDKJava" and "ArcGISServer" this block is skipped, so their install
            // dir is logged but not changed.
            ip.setVariable("$USER_INSTALL_DIR$",sInstallDir);
        }

        System.out.println("[DetermineInstallDir][install] InstallDir: " + sInstallDir);
    }

    private void nosxs_install(InstallerProxy ip)
    {
        String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");

        // add arcgis if does not already exist
        if (!sInstallDir.endsWith("/arcgis"))
        {
            sInstallDir += "/arcgis";
        }

        ip.setVariable("$USER_INSTALL_DIR$",sInstallDir);
        System.out.println("[DetermineInstallDir][install] InstallDir: " + sInstallDir);
    }

    public void uninstall( UninstallerProxy up ) {}

    public final String getInstallStatusMessage()   {return INSTALL_MESSAGE;}
    public final String getUninstallStatusMessage() {return UNINSTALL_MESSAGE;}
}
