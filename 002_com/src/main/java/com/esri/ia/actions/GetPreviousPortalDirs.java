/*
 * Reads an existing portal configuration properties file through shell pipelines and derives two
 * parent directories from it. The index directory's parent goes into $PORTAL_DATABASE_DIR$ and the
 * content directory's parent into $PORTAL_CONTENT_DIR$. Each path is whatever text the command
 * printed, and no check is made that it is non-empty.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * <p>Title: GetPreviousPortalDirs</p>
 */

public class GetPreviousPortalDirs extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = "";
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip)
    {
		String sDataDir;
		String sContentDir;

		String sPortalConfig = ip.substitute("$PORTAL_CONFIG_PROPERTIES$");
		// Single-quote the path for the shell
		String sQuotedConfig = "'" + String.valueOf(sPortalConfig).replace("'", "'\\''") + "'";

		// Parse the portal index directory
		String sDataDirCmd = "grep \"^index.dir=\" " + sQuotedConfig +
			" | tr -d '\n\r\f' | sed -e 's;^index.dir=;;' -e 's;/index.*$;;'";
		// The pipeline keeps lines starting with the index key, deletes line-ending characters,
		// strips the key, then cuts from "/index" to the end. For example,
		// "index.dir=/data/portal/index" yields "/data/portal".
		sDataDir = MiscUtils.runCommand(false, sDataDirCmd);

		ip.setVariable("$PORTAL_DATABASE_DIR$", sDataDir);

		// Parse the portal content directory
		String sContentDirCmd = "grep \"^content.dir=\" " + sQuotedConfig +
			" | tr -d '\n\r\f' | sed -e 's;^content.dir=;;' -e 's;/content$;;'";
		// Only a trailing "/content" is removed because the sed pattern is anchored with $, so
		// "content.dir=/data/portal/content" yields "/data/portal".
		sContentDir = MiscUtils.runCommand(false, sContentDirCmd);

		ip.setVariable("$PORTAL_CONTENT_DIR$", sContentDir);

        System.out.println("[GetPreviousPortalDirs][install] Data Dir: " + sDataDir);
        System.out.println("[GetPreviousPortalDirs][install] Content Dir: " + sContentDir);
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
