/*
 * Sets $Z_MACHINE_NAME$ to the output of "uname -n" and $Z_MACHINE_NAME_SHORT$ to the part of that
 * name before the first dot.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * <p>Title: GetMachineName - sets the full and short host name of this machine.</p>
 */

public class GetMachineName extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("RETRIEVING_MACHINE_NAME...");
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip)
    {
        String sTemp = MiscUtils.runCommand(false, "uname -n");

        ip.setVariable("$Z_MACHINE_NAME$", sTemp);

		// This is the short version of the machine name
		String sShortHostname = sTemp;
		// Only the first dot counts, so "a.b.c" gives "a". A name with no dot is used unchanged as
		// the short name.
		int iIndex = sTemp.indexOf('.');
		if (iIndex != -1)
		{
			sShortHostname = sTemp.substring(0, iIndex);
		}
		ip.setVariable("$Z_MACHINE_NAME_SHORT$", sShortHostname);

		System.out.println("[GetMachineName][install] Machine name: " + sTemp);
		System.out.println("[GetMachineName][install] Machine name (short): " + sShortHostname);
	}

    public void uninstall(UninstallerProxy up)
    {
    }

    public final String getInstallStatusMessage()
    {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage()
    {
        return UNINSTALL_MESSAGE;
    }
}
