/*
 * Install-time action that checks the MainWin core services. It runs a checkEnterprise script
 * shipped with the product and, on enterprise output, queries the MainWin registry. The results go
 * into installer variables: install location, whether the services were laid down by ArcGIS
 * Server, and whether they are running, stopped or absent. The install method maps the returned
 * status word onto $ZC_MW_ENTERPRISE_INSTALLED$. When the status is "false", it also builds the
 * message text the installer shows.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class VerifyMWEnterpriseInstalled  extends CustomCodeAction
{
   private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("VERIFYING_MAINWIN_SYSTEM_CORE_SERVICES...");
   private static final String UNINSTALL_MESSAGE = "";
   
   @Override public final void install(InstallerProxy ip)
   {
      // The helper returns only "true", "stopped" or "false". It may also set location and server
      // variables as a side effect.
      String sStatus = isEnterpriseInstalledAndRunning(ip);
      System.out.println("[VerifyMWEnterpriseInstalled][isEnterpriseInstalledAndRunning] " + sStatus);

      if ("true".equals(sStatus))
         ip.setVariable("$ZC_MW_ENTERPRISE_INSTALLED$", "true");
      else if ("stopped".equals(sStatus))
         ip.setVariable("$ZC_MW_ENTERPRISE_INSTALLED$", "stopped");
      else if ("false".equals(sStatus))
      {
         // Only ArcGISServer gets the plain exit prompt. Every other product gets the option to
         // change the runtime mode.
         String sTemp = "";
         if (ip.substitute("$PRODUCT_NAME$").equals("ArcGISServer"))
            sTemp = MiscUtils.getResourceBundleString("CLICK_OK_TO_EXIT_THE_SETUP.");
         else
            sTemp = MiscUtils.getResourceBundleString("CLICK_OK_TO_CHANGE_THE_RUNTIME_MODE,_OR_CANCEL_TO_EXIT_THE_SETUP.");

         ip.setVariable("$ZC_MW_ENTERPRISE_INSTALLED$", "false");

         // The ArcGISEngineRT text leaves out the installation-guide sentence that other products
         // get. Both texts end with a blank line followed by the prompt chosen above.
         if (ip.substitute("$PRODUCT_NAME$").equals("ArcGISEngineRT"))
            ip.setVariable("$ZC_MW_ENTERPRISE_INST_TXT$", MiscUtils.getResourceBundleString("MAINWIN_SYSTEM_CORE_SERVICES_HAVE_NOT_BEEN_INSTALLED_OR_ARE_NOT_RUNNING_ON_YOUR_MACHINE._TO_INSTALL/REGISTER") + 
                                                             " " +
                                                             ip.substitute("$PRODUCT_NAME_VISIBLE$") +
                                                             " " +
                                                             MiscUtils.getResourceBundleString("IN_ENTERPRISE_MODE,_MAINWIN_SYSTEM_CORE_SERVICES_MUST_BE_INSTALLED_AND_RUNNING.") +
                                                              "\n\n" +
                                                              sTemp);
         else
            ip.setVariable("$ZC_MW_ENTERPRISE_INST_TXT$", MiscUtils.getResourceBundleString("MAINWIN_SYSTEM_CORE_SERVICES_HAVE_NOT_BEEN_INSTALLED_OR_ARE_NOT_RUNNING_ON_YOUR_MACHINE._TO_INSTALL/REGISTER") + 
                                                             " " +
                                                             ip.substitute("$PRODUCT_NAME_VISIBLE$") +
                                                             " " +
                                                             MiscUtils.getResourceBundleString("IN_ENTERPRISE_MODE,_MAINWIN_SYSTEM_CORE_SERVICES_MUST_BE_INSTALLED_AND_RUNNING.") +
                                                             " " +
                                                             MiscUtils.getResourceBundleString("REFER_TO_THE_$PRODUCT_NAME_VISIBLE$_INSTALLATION_GUIDE_FOR_INFORMATION_ON_INSTALLATION_OF_MAINWIN_SYSTEM_CORE_SERVICES.") +
                                                              "\n\n" +
                                                              sTemp);
      }

   }
   
   /**
    * The script output is inspected by substring search only. A "running" match is tested before a
    * "stopped" match, so output containing both words reports "true". Output without "enterprise"
    * returns "false" and leaves $MSC_LAID_DOWN_BY_SERVER$ unset.
    */
   public static String isEnterpriseInstalledAndRunning(InstallerProxy ip)
   {
      // The script path is built from the CD root and the product name, for example <CD
      // root>/ArcGISServer/mwTools/checkEnterprise.
      String sOutput = MiscUtils.runCommand(false, "sh " + ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/$PRODUCT_NAME$") + "/mwTools/checkEnterprise");

      if (sOutput.indexOf("enterprise") > -1)
      {
          // Four backslashes in Java source become two in the string passed to the command. The
          // key for the newer layout appends the trimmed $SIMPLE_VERSION$, so " 10.1 " gives
          // Server10.1.
          String sRegCheck    = MiscUtils.runCommand(true, "mwadm reg -ls 'HKEY_LOCAL_MACHINE\\\\Software\\\\ESRI\\\\ArcServer'");
          String sRegCheckNew = MiscUtils.runCommand(true, "mwadm reg -ls 'HKEY_LOCAL_MACHINE\\\\Software\\\\ESRI\\\\Server" + ip.substitute("$SIMPLE_VERSION$").trim() + "'");
          // The flag is cleared only when both registry lookups report "regls failed" and the
          // output lacks either the /servercore/mwcore path or the /arcgis/ path. Otherwise the
          // flag is set to "true", unless the product is MOLE or MilitaryAnalyst.
          if (sRegCheck.indexOf("regls failed") != -1 && sRegCheckNew.indexOf("regls failed") != -1 && (sOutput.indexOf("/servercore/mwcore") <= -1 || sOutput.indexOf("/arcgis/") <= -1))
             ip.setVariable("$MSC_LAID_DOWN_BY_SERVER$", "");
          else if (ip.substitute("$PRODUCT_NAME$").equals("MOLE") || ip.substitute("$PRODUCT_NAME$").equals("MilitaryAnalyst"))
             ip.setVariable("$MSC_LAID_DOWN_BY_SERVER$", "");
          else
          {
             // This marks the services as ArcGIS Server's, and the text tells the user that only
             // single user mode is possible.
             ip.setVariable("$MSC_LAID_DOWN_BY_SERVER$", "true");
             ip.setVariable("$MSC_SERVER_TEXT$", MiscUtils.getResourceBundleString("THE_$PRODUCT_NAME_VISIBLE$_SETUP_HAS_DETECTED_THAT_THE_MAINWIN_SYSTEM_CORE_SERVICES_THAT_ARE_PRESENT_ON_THIS_SYSTEM_WERE_INSTALLED_BY_ARCGIS_SERVER.") +
                                                 " " +
                                                 MiscUtils.getResourceBundleString("ARCGIS_SERVER_REQUIRES_THAT_NO_OTHER_PRODUCT_USES_THE_MAINWIN_SYSTEM_CORE_SERVICES_IT_HAS_INSTALLED.") +
                                                 " " +
                                                 MiscUtils.getResourceBundleString("THEREFORE,_$PRODUCT_NAME_VISIBLE$_CAN_ONLY_BE_INSTALLED_IN_SINGLE_USER_MODE."));
           }
      }

      if (sOutput.indexOf("enterprise") > -1 && sOutput.indexOf("running") > -1)
      {
         String sSearch1 = "Core Data Directory : ";
         String sSearch2 = "MSC Administrator";
         int i1 = sOutput.indexOf(sSearch1);
         int i2 = sOutput.indexOf(sSearch2);
         // The location is the text between the label and "MSC Administrator", without trimming.
         // For "Core Data Directory : /opt/mw MSC Administrator" it yields "/opt/mw " with the
         // trailing space kept.
         String sMWInstallLocation = sOutput.substring((i1 + sSearch1.length()), i2);
         ip.setVariable("$ZC_MW_ENTERPRISE_INSTALL_LOCATION$", MiscUtils.getResourceBundleString("AN_INSTALLATION_OF_MAINWIN_ENTERPRISE_CORE_SERVICES_HAS_BEEN_DETECTED_AT") + " " + sMWInstallLocation);      
         return "true";
      }
      else if (sOutput.indexOf("enterprise") > -1 && sOutput.indexOf("stopped") > -1)
      {
         String sSearch1 = "Core Data Directory : ";
         String sSearch2 = "MSC Administrator";
         int i1 = sOutput.indexOf(sSearch1);
         int i2 = sOutput.indexOf(sSearch2);
         // This uses the same extraction as the running case. The stopped case also logs the
         // location before setting the message variable.
         String sMWInstallLocation = sOutput.substring((i1 + sSearch1.length()), i2);
         System.out.println("[VerifyMWEnterpriseInstalled][isEnterpriseInstalledAndRunning] MSC installed at: " + sMWInstallLocation);      
         ip.setVariable("$ZC_MW_ENTERPRISE_INSTALL_LOCATION$", MiscUtils.getResourceBundleString("AN_INSTALLATION_OF_MAINWIN_ENTERPRISE_CORE_SERVICES_HAS_BEEN_DETECTED_AT") + " " + sMWInstallLocation);      
         return "stopped";
      }
      else
         return "false";
   } // isEnterpriseInstalledAndRunning method
   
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
   
} // VerifyMWEnterpriseInstalled class
