/*
 * Install-time custom action for ArcGIS Server. It calls the same sequence as the developer kit
 * action, but through MergeModuleManagerServer: it records the product install, checks the merge
 * directory, then checks the zip files. Uninstall is a no-op.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MergeModuleManagerServer;
import com.esri.ia.utils.MergeModuleUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class VerifyInstallPropertiesServer extends CustomCodeAction
{
   private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("VERIFYING_SERVER_INSTALL_PROPERTIES...");
   private static final String UNINSTALL_MESSAGE = "";
   
   @Override public final void install(InstallerProxy ip)
   {
      // This runs before the two verify calls, and the same proxy is passed to each.
      MergeModuleManagerServer.setProductInstall(ip);
      MergeModuleUtils.verifyMergeDir(ip);
      MergeModuleManagerServer.verifyZipFiles(ip);
   } // install method
   
   @Override public void uninstall(UninstallerProxy up) { } // uninstall method
   
   @Override public final String getInstallStatusMessage() 
   {
      return INSTALL_MESSAGE;
   } // getInstallStatusMessage method
   
   @Override public final String getUninstallStatusMessage() 
   { 
      return UNINSTALL_MESSAGE; 
   } // getUninstallStatusMessage method
   
} // VerifyInstallPropertiesServer class
