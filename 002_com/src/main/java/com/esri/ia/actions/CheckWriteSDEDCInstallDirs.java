/*
 * Records, for each SDEDC feature chosen in the installer, whether its target directory can be
 * written, and exposes the answer as a true/false variable per feature. install hands off to
 * checkWriteability, which reads the chosen feature list once and then runs five independent
 * checks. Each check pairs a feature code with a numbered user magic folder: AGE with 2, AGS with
 * 3, IMS with 4, SDE with 5 and WS with 6.
 */
package com.esri.ia.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckWriteSDEDCInstallDirs extends CustomCodeAction
{
  private static final String INSTALL_MESSAGE   = "CheckWriteSDEDCInstallDirs...";
  private static final String UNINSTALL_MESSAGE = "";
  
  public final void install(InstallerProxy ip)
  {
    checkWriteability(ip);
  }
  
  private void checkWriteability(InstallerProxy ip)
  {
    String sfeatures = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$");
    System.out.println("[CheckWriteSDEDCInstallDirs][checkWriteability] Feature list: " + sfeatures); //NON-NLS
    
    // The match is a plain substring test on the whole list, so any feature name containing these
    // letters also triggers the check. Features not in the list leave their variable unset.
    if (sfeatures.contains("AGE"))
    {
      // Setting "false" before the test means a chosen feature always ends with a defined value,
      // even when the folder is missing, because File.canWrite returns false for a path that does
      // not exist.
      ip.setVariable("$Z_SDEDC_AGE_INSTALLDIR_WRITABLE$","false");
      if (new File(ip.substitute("$USER_MAGIC_FOLDER_2$")).canWrite())
      {
        ip.setVariable("$Z_SDEDC_AGE_INSTALLDIR_WRITABLE$","true");
        System.out.println("[CheckWriteSDEDCInstallDirs][checkWriteability] AGE dir is writable: " + ip.substitute("$USER_MAGIC_FOLDER_2$")); //NON-NLS
      }
    }
    
    if (sfeatures.contains("AGS"))
    {
      ip.setVariable("$Z_SDEDC_AGS_INSTALLDIR_WRITABLE$","false");
      if (new File(ip.substitute("$USER_MAGIC_FOLDER_3$")).canWrite())
      {
        ip.setVariable("$Z_SDEDC_AGS_INSTALLDIR_WRITABLE$","true");
        System.out.println("[CheckWriteSDEDCInstallDirs][checkWriteability] AGS dir is writable: " + ip.substitute("$USER_MAGIC_FOLDER_3$")); //NON-NLS
      }
    }
    
    if (sfeatures.contains("IMS"))
    {
      ip.setVariable("$Z_SDEDC_IMS_INSTALLDIR_WRITABLE$","false");
      if (new File(ip.substitute("$USER_MAGIC_FOLDER_4$")).canWrite())
      {
        ip.setVariable("$Z_SDEDC_IMS_INSTALLDIR_WRITABLE$","true");
        System.out.println("[CheckWriteSDEDCInstallDirs][checkWriteability] IMS dir is writable: " + ip.substitute("$USER_MAGIC_FOLDER_4$")); //NON-NLS
      }
    }
    
    if (sfeatures.contains("SDE"))
    {
      ip.setVariable("$Z_SDEDC_SDE_INSTALLDIR_WRITABLE$","false");
      if (new File(ip.substitute("$USER_MAGIC_FOLDER_5$")).canWrite())
      {
        ip.setVariable("$Z_SDEDC_SDE_INSTALLDIR_WRITABLE$","true");
        System.out.println("[CheckWriteSDEDCInstallDirs][checkWriteability] SDE dir is writable: " + ip.substitute("$USER_MAGIC_FOLDER_5$")); //NON-NLS
      }
    }
    if (sfeatures.contains("WS"))
    {
      ip.setVariable("$Z_SDEDC_WS_INSTALLDIR_WRITABLE$","false");
      if (new File(ip.substitute("$USER_MAGIC_FOLDER_6$")).canWrite())
      {
        ip.setVariable("$Z_SDEDC_WS_INSTALLDIR_WRITABLE$","true");
        System.out.println("[CheckWriteSDEDCInstallDirs][checkWriteability] WS dir is writable: " + ip.substitute("$USER_MAGIC_FOLDER_6$")); //NON-NLS
      }
    }
  }
  
  public void uninstall(UninstallerProxy up) {}
  
  public final String getInstallStatusMessage()
  {
    return INSTALL_MESSAGE;
  }
  
  public final String getUninstallStatusMessage()
  {
    return UNINSTALL_MESSAGE;
  }
}
