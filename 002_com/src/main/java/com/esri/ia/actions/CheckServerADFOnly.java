/*
 * Decides whether the server install directory lacks the server executables. If it does, it flags
 * the install to the installer as ADF-only by setting $SERVER_ADF_ONLY$ to "true".
 */
package com.esri.ia.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckServerADFOnly extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE   = "";
    private static final String UNINSTALL_MESSAGE = "";

    public final void install
    (InstallerProxy ip)
    {
        String sServerInstallDir = ip.substitute("$Z_ArcGISServer_INSTALL_DIR$");
        System.out.println("[CheckServerADFOnly] Server install dir = " + sServerInstallDir);

        //assume ADF-only if arcsom.exe/soc doesn't exist
        if( (new File(sServerInstallDir + "/bin/arcsom.exe")).exists()) {
            System.out.println("[CheckServerADFOnly] arcsom found at " + sServerInstallDir + "/bin/arcsom.exe");

        } else if( (new File(sServerInstallDir + "/bin/arcsoc.exe")).exists()) {
            System.out.println("[CheckServerADFOnly] arcsoc found at " + sServerInstallDir + "/bin/arcsoc.exe");

        } else { //ADF-only detected
            System.out.println("[CheckServerADFOnly] ADF-only install detected!");
            ip.setVariable("$SERVER_ADF_ONLY$", "true");
        }
    }

    public void uninstall( UninstallerProxy up ) {}

    public final String getInstallStatusMessage()   {return INSTALL_MESSAGE;}
    public final String getUninstallStatusMessage() {return UNINSTALL_MESSAGE;}
}
