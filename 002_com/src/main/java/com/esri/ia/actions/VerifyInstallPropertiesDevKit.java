/*
 * Install-time custom action for the developer kit. The install method passes the same installer
 * proxy to three calls in a fixed order: first the product install through
 * MergeModuleManagerDevKit, then the merge directory check, then the zip file check. Uninstall
 * does nothing.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MergeModuleManagerDevKit;
import com.esri.ia.utils.MergeModuleUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class VerifyInstallPropertiesDevKit extends CustomCodeAction
{
	private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("VERIFYING_DEVKIT_INSTALL_PROPERTIES...");
	/**
	 * Uninstall does no work, so an empty string is returned as its status message.
	 */
	private static final String UNINSTALL_MESSAGE = "";

	@Override public final void install(InstallerProxy ip)
	{
		// This call comes before both checks, and all three calls share the proxy.
		MergeModuleManagerDevKit.setProductInstall(ip);
		MergeModuleUtils.verifyMergeDir(ip);
		MergeModuleManagerDevKit.verifyZipFiles(ip);
	} // install method

	@Override public void uninstall(UninstallerProxy up)
	{
	} // uninstall method

	@Override public final String getInstallStatusMessage()
	{
		return INSTALL_MESSAGE;
	} // getInstallStatusMessage method

	@Override public final String getUninstallStatusMessage()
	{
		return UNINSTALL_MESSAGE;
	} // getUninstallStatusMessage method

} // VerifyInstallPropertiesDevKit class
