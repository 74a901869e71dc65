/*
 * Decrements the DevKit reference count for this ArcGIS Server machine during uninstall; install
 * does nothing. The count lives in a DevKit.properties file under the DevKit home recorded in the
 * ESRI properties file. The entry is keyed by product name and host name.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.esri.ia.utils.RefCountUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class DecrementRefCount_DevKit_Server extends CustomCodeAction {
    private static final String INSTALL_MESSAGE = 
        MiscUtils.getResourceBundleString("INCREMENTING_DEVKIT_REF_COUNT...");
    private static final String UNINSTALL_MESSAGE = 
        MiscUtils.getResourceBundleString("DECREMENTING_DEVKIT_REF_COUNT...");

    /**
     * The host name comes from uname -n. It is computed once when the class loads and shared by
     * every instance; e.g. on host gis01 the entry passed is "ArcGISServer:gis01".
     */
    private static String sMachineName = 
      MiscUtils.runCommand(false, "uname -n");

    public final void install(InstallerProxy ip) {
    }

    public final void uninstall(UninstallerProxy up) {
        String sPropFile = 
            MiscUtils.getESRIPropFilePath(up);
        String sProductName = 
            up.substitute("$PRODUCT_NAME$");

        // Only the ArcGISServer product touches the count. Any other product name returns without
        // reading the DevKit home.
        if ("ArcGISServer".equals(sProductName)) {
            // Z_DEVKIT_HOME is read from the ESRI properties file, and "/.Setup/DevKit.properties"
            // is appended to locate the file holding the count.
            String sRefCountPropFile = 
                PropFileUtils.getProperty(sPropFile,
                                          "Z_DEVKIT_HOME") + "/.Setup/DevKit.properties";

            System.out.println("[DecrementRefCount_DevKit_Server][uninstall] " +
                               "Decrementing DevKit Ref Count for " + 
                               sProductName + 
                               " in " + 
                               sRefCountPropFile);
            // Passes the entry key together with the names of the list property and the count
            // property, Z_DEVKIT_REFS and Z_DEVKIT_REFCOUNT.
            RefCountUtils.decrementRefCount(sRefCountPropFile,
                                            sProductName + ":" +
                                            sMachineName,
                                            "Z_DEVKIT_REFS",
                                            "Z_DEVKIT_REFCOUNT");
        }
    }

    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
