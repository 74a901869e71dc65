/*
 * During uninstall, runs the product's unregister script for each mode (professional, enterprise)
 * whose flag in the engine properties file reads "true", then blanks that flag. For Engine or
 * DevKit it then blanks that product's home entry in the shared ESRI properties file, and deletes
 * the file when no related install is left. Install does nothing, and the status messages come
 * from the two constants.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class UnregisterComponents extends CustomCodeAction {

    private static final String INSTALL_MESSAGE = "";

    private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("UNREGISTERING_COMPONENTS...");

    @Override
    public void install(InstallerProxy ip) {
    }

    @Override
    public final void uninstall(UninstallerProxy up) {

        String sEngineHome = up.substitute("$Z_ENGINE_HOME$");
        String sDevKitHome = up.substitute("$Z_DEVKIT_HOME$");
        String sEnginePropFile = sEngineHome + "/.Setup/" + "Engine.properties";
        // The DevKit properties path is only checked for existence, as the sign that a DevKit
        // install is still present.
        String sDevKitPropFile = sDevKitHome + "/.Setup/" + "DevKit.properties";


        // Unregister only the modes the product has been registered for
        // -------------------------------------------------------------

        String sParentApp = up.substitute("$PRODUCT_NAME$");

        // The key joins product name and mode, so product "Engine" reads
        // "Z_MW_Engine_professional" and, when it is true, runs "<engine
        // home>/.Setup/unregisterEngine professional", with the quoted path kept as one argument.
        String sPro = PropFileUtils.getProperty(sEnginePropFile, "Z_MW_" + sParentApp + "_professional");

        if (sPro.equalsIgnoreCase("true")) {
            MiscUtils.runCommand(true, "'" + sEngineHome + "/.Setup/" + "unregister" + sParentApp + "' professional");
            // Blanking the flag after the script runs means a repeated uninstall does not
            // unregister the same mode twice.
            PropFileUtils.setProperty(sEnginePropFile, "Z_MW_" + sParentApp + "_professional", "");
        }

        String sEnt = PropFileUtils.getProperty(sEnginePropFile, "Z_MW_" + sParentApp + "_enterprise");

        if (sEnt.equalsIgnoreCase("true")) {
            MiscUtils.runCommand(true, "'" + sEngineHome + "/.Setup/" + "unregister" + sParentApp + "' enterprise");
            PropFileUtils.setProperty(sEnginePropFile, "Z_MW_" + sParentApp + "_enterprise", "");
        }


        // Set the HOMEs in .ESRI.properties to nothing so that next install
        // can happen right
        // -------------------------------------------------------------
        if (sParentApp.equalsIgnoreCase("Engine") || sParentApp.equalsIgnoreCase("DevKit")) {
            
            String sPropFile = MiscUtils.getESRIPropFilePath(up);

            if (sParentApp.equalsIgnoreCase("Engine")) {
                PropFileUtils.setProperty(sPropFile, "Z_ENGINE_HOME", "");

                // The Engine side deletes the shared file only when no DevKit properties file
                // exists.
                if (!(new File(sDevKitPropFile).exists())) {
                    System.out.println("[UnregisterComponents][uninstall]"
                            + " try deleting .ESRI.properties file");
                    PropFileUtils.deletePropFile(sPropFile);
                }
            }

            if (sParentApp.equalsIgnoreCase("DevKit")) {
                // While Engine is still installed, the DevKit side only blanks its own home entry,
                // and only when the shared file exists.
                if (new File(sEnginePropFile).exists()) {
                    if (new File(sPropFile).exists()) {
                        PropFileUtils.setProperty(sPropFile, "Z_DEVKIT_HOME", "");
                    }
                } else {
                    String sEngineInstallDir = PropFileUtils.getProperty(sPropFile, "Z_ArcGISEngineRT_INSTALL_DIR");
                    String sReaderInstallDir = PropFileUtils.getProperty(sPropFile, "Z_ArcReader_INSTALL_DIR");
                    String sServerInstallDir = PropFileUtils.getProperty(sPropFile, "Z_ArcGISServer_INSTALL_DIR");

                    // With no Engine properties file, the shared file is deleted only when all
                    // three install-directory entries are empty.
                    if ("".equalsIgnoreCase(sEngineInstallDir)
                            && "".equalsIgnoreCase(sReaderInstallDir)
                            && "".equalsIgnoreCase(sServerInstallDir)) {
                        System.out.println("[UnregisterComponents][uninstall]"
                                + " try deleting .ESRI.properties file");
                        PropFileUtils.deletePropFile(sPropFile);
                    }
                }
            }
        }
    }


    @Override
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    @Override
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
