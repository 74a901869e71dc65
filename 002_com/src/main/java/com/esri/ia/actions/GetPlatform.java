/*
 * Stores the platform name from MiscUtils in $PLATFORM$, and on Linux also stores the distribution
 * value from MiscUtils.getLinuxOS in $LINUX_OS$.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * <p>Title: GetPlatform</p>
 */

public class GetPlatform extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("SETTING_PLATFORM_NAME...");
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip)
    {
		String sPlatform = MiscUtils.getPlatform();

        ip.setVariable("$PLATFORM$", sPlatform);
		// The match is exact and case-sensitive, so $LINUX_OS$ is set only when getPlatform
		// returns exactly "Linux". getLinuxOS is called twice here: once for the variable and once
		// for the log line.
		if ("Linux".equals(sPlatform))
		{
			ip.setVariable("$LINUX_OS$", MiscUtils.getLinuxOS());
            System.out.println("[GetPlatform][install] Linux OS: " + MiscUtils.getLinuxOS());
		}

		System.out.println("[GetPlatform][install] Platform: " + sPlatform);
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
