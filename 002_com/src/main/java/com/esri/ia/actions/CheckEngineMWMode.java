/*
 * Reads the mode of the installed engine runtime and publishes it as the installer variable
 * $ENGINERT_MWRT_MODE$. install only delegates to checkMode. checkMode follows the Z_ENGINE_HOME
 * entry of the property file to that home's .Setup/Engine.properties and maps its two mode flags
 * to a string.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckEngineMWMode extends CustomCodeAction {

    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_ENGINE_RUNTIME_MWRT_MODE_VARIABLE...");
    private static final String UNINSTALL_MESSAGE = "";


    public final void install(InstallerProxy ip)
    {
        checkMode(ip);
    }


    public void uninstall(UninstallerProxy up)
    {
    }


    /**
     * Gets the installStatusMessage attribute of the CustomAction object
     *
     * @return The installStatusMessage value
     */
    public final String getInstallStatusMessage()
    {
        return INSTALL_MESSAGE;
    }


    /**
     * Gets the uninstallStatusMessage attribute of the CustomAction object
     *
     * @return The uninstallStatusMessage value
     */
    public final String getUninstallStatusMessage()
    {
        return UNINSTALL_MESSAGE;
    }


    private void checkMode(InstallerProxy ip)
    {
        System.out.println("[CheckEngineMWMode][checkMode] Start");

        String sESRIPropFile = MiscUtils.getESRIPropFilePath(ip);

        // Stays "unknown" when the property file is missing or neither flag is exactly "true", so
        // the variable is set in every case.
        String sMode = "unknown";			// default
        // Read the mode from the engine properties when the prop file exists
        if (new File(sESRIPropFile).exists()) {
            String sPropFile = PropFileUtils.getProperty(sESRIPropFile, "Z_ENGINE_HOME") + "/.Setup/Engine.properties";
            String sPropEnt = PropFileUtils.getProperty(sPropFile, "Z_MW_ArcGISEngineRT_enterprise");
            String sPropPro = PropFileUtils.getProperty(sPropFile, "Z_MW_ArcGISEngineRT_professional");

            // The two checks are independent rather than else-if, so when both flags are "true"
            // the later one wins and the mode is "professional".
            if (("true").equals(sPropEnt)) {
                sMode = "enterprise";
            } if (("true").equals(sPropPro)) {
                sMode = "professional";
            }
            System.out.println("[CheckEngineMWMode][checkMode] Engine MW Mode from " + sPropFile + "=" + sMode);
        }

        ip.setVariable("$ENGINERT_MWRT_MODE$", sMode);
        System.out.println("[CheckEngineMWMode][checkMode] Finish");
    }

}
