/*
 * Checks the machine for earlier installs and conflicting products before installing, and reports
 * what it finds only by setting installer variables that later steps read. install picks a path
 * from $PRODUCT_NAME$: side-by-side products go to sxs_install, which may run the version check
 * and, for the two SDK products, chooses $USER_INSTALL_DIR$ from engine, SDK or server locations.
 * Every other product goes to nosxs_install, which reuses an earlier install directory, runs
 * checkProductConflicts and then checkVersionConflicts, and finally either pauses or looks for
 * running MainWin processes. In silent mode a found conflict is logged and the install is aborted.
 * No state is kept between calls apart from the constant fields.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.Products;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.StringTokenizer;

public class CheckPreviousInstallation extends CustomCodeAction {
  /**
   * Status text shown while this action runs. It is looked up in the resource bundle once, when
   * the class loads.
   */
  private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_FOR_PREVIOUS_INSTALLATION...");
  private static final String UNINSTALL_MESSAGE = "";
  /**
   * Pause used when there is nothing to check, so the status message stays on screen briefly.
   * detectMainWinApp uses it when there is no engine home, and nosxs_install uses it for products
   * that skip the MainWin check.
   */
  private static final int SLEEP_TIME_MILLIS = 1500;

  /**
   * Eleven product names take the side-by-side path. ArcGISServer, ArcGISSDS and ArcGISDataStore
   * match no branch inside sxs_install, so for them this action sets no variables.
   */
  public final void install(InstallerProxy ip) {
    String sProduct = ip.substitute("$PRODUCT_NAME$");
    if (sProduct.equals("ArcGISEngineRT") || sProduct.equals("ArcReader") ||
      sProduct.equals("ArcObjectsSDKCPP") || sProduct.equals("ArcObjectsSDKJava") ||
      sProduct.equals("ArcGISServer") || sProduct.equals("LicenseManager") ||
      sProduct.equals("MOLE") || sProduct.equals("MilitaryAnalyst") ||

      // These products can install more than one product.
      sProduct.equals("ArcGISSDS") || sProduct.equals("WebAdaptor") ||
      sProduct.equals("ArcGISDataStore"))

      sxs_install(ip);
    else
      nosxs_install(ip);
  }

  /**
   * The uninstaller-file check runs first. The home-directory marker check runs only when that
   * first check left $SERVER_INSTALLED$ empty. The marker check clears both server variables
   * before its own test, so results from the two checks are never mixed.
   */
  private void checkServerInstalled(InstallerProxy ip, String sProductName) {
        checkServerDiscoveryInstalled(ip, sProductName);
        if ((ip.substitute("$SERVER_INSTALLED$")).isEmpty()) {
                checkServerClassicInstalled(ip, sProductName);
        }
        // This re-reads the variable after the fallback. It only logs and changes nothing.
        if ((ip.substitute("$SERVER_INSTALLED$")).isEmpty()) {
                System.out.println("[CheckPreviousInstallation][checkServerInstalled] " +
                "Server is not installed under this user.");
        }
  }
  /**
   * The server counts as installed when its uninstaller exists under $Z_ArcGISServer_INSTALL_DIR$.
   * For example, a directory of /opt/arcgis/server leads to a test of
   * /opt/arcgis/server/.Setup/Uninstall_ArcGISServer/Uninstall_ArcGISServer.
   */
  private void checkServerDiscoveryInstalled(InstallerProxy ip, String sProductName) {
    String sServerDir = ip.substitute("$Z_ArcGISServer_INSTALL_DIR$");
    String sServerFile = sServerDir + "/.Setup/Uninstall_ArcGISServer/Uninstall_ArcGISServer" ;
    if (!((new File(sServerFile)).exists())) {
                ip.setVariable("$Z_SERVER_INSTALLDIR$", "");
                ip.setVariable("$SERVER_INSTALLED$", "");
    } else {
      ip.setVariable("$Z_SERVER_INSTALLDIR$", sServerDir);
      // The stored value is a fixed literal, not a path. checkServerInstalled only tests this
      // variable for emptiness.
      ip.setVariable("$SERVER_INSTALLED$", "sUserHomeFile");
      System.out.println("[CheckPreviousInstallation][checkServerDiscoveryInstalled] " +
        "Server install dir = " + sServerDir);
    }
    // This runs whether or not the uninstaller was found, so for these products the text on its
    // own does not mean a server exists. $SERVER_INSTALLED$ has to be checked as well.
    if (!sProductName.equals("MOLE") && !sProductName.equals("MilitaryAnalyst") &&
       !sProductName.equals("ArcSDEDirectConnect") && !sProductName.equals("ArcObjectsSDKJava")) {
          // The two string literals are joined into one resource key before the lookup, so they
          // name a single bundle entry.
          ip.setVariable("$ZC_SERVER_INSTALLED_TXT$", MiscUtils.getResourceBundleString("THE_SETUP_HAS_DETERMINED_THAT_THE_USER") + " " +
            ip.substitute("$prop.user.name$") + " " +
            MiscUtils.getResourceBundleString("HAS_A_CURRENT_INSTALL_OF_ARCGIS_SERVER.__THE_PRODUCT_REQUIREMENTS_FOR_ARCGIS_SERVER_STATE_THAT_NO_OTHER_ESRI_PRODUCTS_MAY_BE_INSTALLED_AS_THIS_USER" +


            ".__PLEASE_LOG_IN_AS_A_DIFFERENT_USER_AND_RUN_THIS_SETUP_AGAIN.") +

            "\n\n" + MiscUtils.getResourceBundleString("CLICK_OK_TO_EXIT."));
    }
  }
  /**
   * Looks for a marker file under $USER_HOME$/.arcgis. If that is missing and $SIMPLE_VERSION$ is
   * set, it tries the versioned directory instead. For example, version 10.1 gives
   * $USER_HOME$/.arcgis10.1/arcgis_server_installed.
   */
  private void checkServerClassicInstalled(InstallerProxy ip, String sProductName) {
    String sUserHomeFile = ip.substitute("$USER_HOME$") + "/.arcgis/arcgis_server_installed";
    // Fall back to the version-specific marker directory
    if (!(new File(sUserHomeFile)).exists() && !ip.substitute("$SIMPLE_VERSION$").trim().isEmpty())
      sUserHomeFile = ip.substitute("$USER_HOME$") + "/.arcgis" + ip.substitute("$SIMPLE_VERSION$").trim() + "/arcgis_server_installed";
    // Both variables are cleared before the test, so values left by the discovery check never
    // survive into this result.
    ip.setVariable("$Z_SERVER_INSTALLDIR$", "");
    ip.setVariable("$SERVER_INSTALLED$", "");
    if (((new File(sUserHomeFile)).exists())) {
              // Unlike the discovery check, this stores the marker file path as the flag value.
              ip.setVariable("$SERVER_INSTALLED$", sUserHomeFile);
      System.out.println("[CheckPreviousInstallation][checkServerClassicInstalled] " +
        "Server is installed under this user: " +
        sUserHomeFile);
      // The pipeline pulls the second field of the "Core Data Directory" line from mwadm status.
      // The install directory is taken as the part of that field before /servercore/mwcore.
      String sCmd = "mwadm status|grep \"Core Data Directory\"|cut -d: -f2|cut -d\" \" -f2";
      String sResult = MiscUtils.runCommand(true, sCmd);
      // If the output lacks that marker, $SERVER_INSTALLED$ is set but $Z_SERVER_INSTALLDIR$ stays
      // empty.
      if (sResult.indexOf("/servercore/mwcore") >= 0) {


        // Keeps the prefix before the marker. For example, /opt/arcgis/servercore/mwcore/data
        // becomes /opt/arcgis.
        sResult = sResult.substring(0, sResult.indexOf("/servercore/mwcore"));
        System.out.println("[CheckPreviousInstallation][checkServerClassicInstalled] " +
          "Server install dir = " +
          sResult);
        ip.setVariable("$Z_SERVER_INSTALLDIR$", sResult);
      }
      // Here the warning text is set only when the marker file exists, unlike in the discovery
      // check.
      if (!sProductName.equals("MOLE") && !sProductName.equals("MilitaryAnalyst") &&
         !sProductName.equals("ArcSDEDirectConnect") && !sProductName.equals("ArcObjectsSDKJava")) {
            ip.setVariable("$ZC_SERVER_INSTALLED_TXT$",
              MiscUtils.getResourceBundleString("THE_SETUP_HAS_DETERMINED_THAT_THE_USER") + " " +
              ip.substitute("$prop.user.name$") + " " +
              MiscUtils.getResourceBundleString("HAS_A_CURRENT_INSTALL_OF_ARCGIS_SERVER.__THE_PRODUCT_REQUIREMENTS_FOR_ARCGIS_SERVER_STATE_THAT_NO_OTHER_ESRI_PRODUCTS_MAY_BE_INSTALLED_AS_THIS_USER" +
              ".__PLEASE_LOG_IN_AS_A_DIFFERENT_USER_AND_RUN_THIS_SETUP_AGAIN.") +
              "\n\n" + MiscUtils.getResourceBundleString("CLICK_OK_TO_EXIT."));
      }
    }
  }

  /**
   * Does nothing when the engine home is empty. Otherwise it acts only when
   * Products.isVersionCompatible reports false; it then builds a message from the engine's
   * Z_ENGINE_REFS list and stores it in $ZC_PRODUCT_CONFLICT_TXT$.
   */
  public final void checkProductConflicts(
    InstallerProxy ip,
    String sEngineHome,
    String sDevKitHome) {


    if (sEngineHome.isEmpty()) {
      return;
    }

    if (!Products.isVersionCompatible(ip)) {
      String sConflictTxt = "";

      // Read the engine properties file.
      String sAppList = PropFileUtils.getProperty(sEngineHome +
        "/.Setup/Engine.properties", "Z_ENGINE_REFS");

      // If the refs are empty but DevKit.properties exists, the text stays empty. It is still
      // stored, and the silent-mode step below still runs.
      if (sAppList.isEmpty()) {
        // Engine is not installed. Check if developer kit is installed.
        if (!(new File(sDevKitHome + "/.Setup/DevKit.properties")).exists()) {
          // This only occurs when there are some files from an improperly
          // uninstalled product left behind. Notify the user and ask the users to
          // delete these files.
          sConflictTxt = MiscUtils.getResourceBundleString("A_PREVIOUSLY_INSTALLED_ARCGIS_PRODUCT_MAY_NOT_HAVE_UNINSTALLED_CLEANLY._PLEASE_DELETE_THE_FOLLOWING_RESOURCES_(IF_THEY_EXIST)_AND_RESTART_THE_SETUP.") +

            "\n\n" + MiscUtils.getESRIPropFilePath(ip) + "\n" + sEngineHome;
        }
      } else {
        // List the applications that will be affected by this.
        sConflictTxt = MiscUtils.getResourceBundleString("THE_FOLLOWING_CONFLICTING_PRODUCTS_EXIST_ON_YOUR_MACHINE") + ":\n\n";
        // Tokens are read in pairs: a product name, then a second value that is skipped. For
        // example, "ArcReader:x,ArcGISEngineRT:y" lists ArcReader and ArcGISEngineRT. An odd token
        // count makes the second nextToken throw NoSuchElementException.
        StringTokenizer tAppList = new StringTokenizer(sAppList, ":,");
        for (; tAppList.hasMoreTokens(); ) {
          // Every listed product is shown with the same version, taken from
          // Products.installedVersion.
          sConflictTxt = sConflictTxt + Products.getProductNameVisible(tAppList.nextToken()) + " (" + Products.installedVersion(ip) + ")\n";
          tAppList.nextToken();
        }

        sConflictTxt = sConflictTxt + "\n" + MiscUtils.getResourceBundleString("TO_INSTALL") + " " + ip.substitute("$PRODUCT_NAME_VISIBLE$") + " " +
          MiscUtils.getResourceBundleString("YOU_MUST_REMOVE_THE_CONFLICTING_PRODUCTS.");
      }
      // The text is stored even when empty, so this variable always reflects the latest run of
      // this check.
      ip.setVariable("$ZC_PRODUCT_CONFLICT_TXT$", sConflictTxt);

      // Any $INSTALLER_UI$ value containing SILENT counts as silent. Since no dialog can be shown,
      // the text is logged with code 96 and the install is aborted with status 1.
      if (ip.substitute("$INSTALLER_UI$").indexOf("SILENT") > -1) {
        MiscUtils.logError(ip, "CheckProductConflicts", sConflictTxt, 96);
        ip.abortInstallation(1);
      }
    }
  }

  /**
   * Runs only when the installed version is not the literal "previous version" and
   * Products.isVersionCompatible is false. In every other case nothing is set.
   */
  public final void checkVersionConflicts(InstallerProxy ip) {
    if (!"previous version".equals(Products.installedVersion(ip)) &&
       !Products.isVersionCompatible(ip)) {
       String sConflictTxt = "";
       String sPropFile = MiscUtils.getESRIPropFilePath(ip);

       // When the license manager of version 10.0 is found, it is the only
       // product listed, so other installed products don't come up as
       // conflicts.
       String sFullAppList;
       // Two lists are tracked. The conflicting list decides whether to report at all, and the
       // full list decides what gets printed.
       String sConflictingAppList;

       System.out.println("[CheckPreviousInstallation][checkVersionConflicts] " +
                   "Z_LM_FOUND: " + ip.substitute("$Z_LM_FOUND$").trim());
       System.out.println("[CheckPreviousInstallation][checkVersionConflicts] " +
                   "Z_INSTALLED_REAL_VERSION: " + ip.substitute("$Z_INSTALLED_REAL_VERSION$").trim());
       if (("true").equals(ip.substitute("$Z_LM_FOUND$").trim()) &&
           ("10.0").equals(ip.substitute("$Z_INSTALLED_REAL_VERSION$").trim())) {
            // The dummy second token keeps the name-then-value pairing that the tokenizer loop
            // below depends on.
            sFullAppList = "LicenseManager:nodata";
            sConflictingAppList = sFullAppList;
       }
       else {
            // List the applications that will be affected by this.

            // Check for all installed MainWin based products regardless if
            //  they lead to an uninstall failure.
            sFullAppList = PropFileUtils.listInstalledProducts(
                sPropFile, ip.substitute("$USER_HOME$"),
                ip.substitute("$SIMPLE_VERSION$").trim(), false);

            // Now, do the conflict check.
            sConflictingAppList = PropFileUtils.listInstalledProducts(
                sPropFile, ip.substitute("$USER_HOME$"),
                ip.substitute("$SIMPLE_VERSION$").trim(), true);
       }
       // With no conflicting product, the method returns before any variable is set or any abort
       // can happen.
       if (sConflictingAppList.isEmpty()) {
           return;
       }

       String sEngineHome = PropFileUtils.getProperty(sPropFile, "Z_ENGINE_HOME");
       String sDevKitHome = PropFileUtils.getProperty(sPropFile, "Z_DEVKIT_HOME");

       // When the full list is empty, it is rebuilt from the engine and DevKit reference lists,
       // joined by a comma. For example, "A:1" and "B:2" become "A:1,B:2".
       if (sFullAppList.isEmpty()) {
            // No installed MainWin based products. Check DevKit leftovers.

          sFullAppList = PropFileUtils.getProperty(sEngineHome +
               "/.Setup/Engine.properties", "Z_ENGINE_REFS");
          String sDKAppList = PropFileUtils.getProperty(sDevKitHome +
             "/.Setup/DevKit.properties", "Z_DEVKIT_REFS");
          if (! sDKAppList.isEmpty()) {
         if (! sFullAppList.isEmpty()) {
             sFullAppList = sFullAppList + "," + sDKAppList;
         }
         else {
             sFullAppList = sDKAppList;
         }
          }
       }

       // Same leftover-files branch as in checkProductConflicts, but here the message includes
       // sPropFile, which was computed once above.
       if (sFullAppList.isEmpty()) {
          // Engine is not installed. Check if developer kit is installed.
          if (!(new File(sDevKitHome + "/.Setup/DevKit.properties")).exists()) {
          // This only occurs when there are some files from an improperly
          // uninstalled product left behind. Notify the user and ask the users to
          // delete these files.
          sConflictTxt = MiscUtils.getResourceBundleString("A_PREVIOUSLY_INSTALLED_ARCGIS_PRODUCT_MAY_NOT_HAVE_UNINSTALLED_CLEANLY._PLEASE_DELETE_THE_FOLLOWING_RESOURCES_(IF_THEY_EXIST)_AND_RESTART_THE_SETUP.") +

          "\n\n" + sPropFile + "\n" + sEngineHome;
          }
       } else {
          // Indeed, we have MainWin based products to look out for in advance.
          System.out.println("[CheckPreviousInstallation][checkVersionConflicts] " +
             "sAppList: " + sFullAppList);
          // List the applications that will be affected by this.
          sConflictTxt = MiscUtils.getResourceBundleString("THE_FOLLOWING_CONFLICTING_PRODUCTS_EXIST_ON_YOUR_MACHINE") + ":\n\n";
          // Tokens come in name/value pairs. The loop reads two tokens each turn, so an odd count
          // throws NoSuchElementException on the second read.
          StringTokenizer tAppList = new StringTokenizer(sFullAppList, ":,");
          // Starts with a comma so that every stored name sits between commas.
          String sTokenList = ",";
          for (; tAppList.hasMoreTokens(); ) {

             // Shown names are kept between commas and matched whole, so a name that occurs
             // inside an earlier shown name is still listed.
             String sToken = tAppList.nextToken();

             // Comply with asking for a product only once
             if (sTokenList.indexOf("," + sToken + ",") <= -1) {
                // For example, the tokens A,1,A,2 list A only once, and sTokenList becomes ",A,".
                sConflictTxt = sConflictTxt + Products.getProductNameVisible(sToken) +
                   " (" + Products.installedVersion(ip) + ")\n";
                sTokenList = sTokenList + sToken + ",";
             }

             // The value half of each pair is read only to skip it.
             sToken = tAppList.nextToken();

          }
       }
       // Unlike checkProductConflicts, this suffix is appended in both branches, so the
       // leftover-files message also ends with the removal instruction.
       sConflictTxt = sConflictTxt + "\n" + MiscUtils.getResourceBundleString("TO_INSTALL") + " " + ip.substitute("$PRODUCT_NAME_VISIBLE$") + " " +
          MiscUtils.getResourceBundleString("YOU_MUST_REMOVE_THE_CONFLICTING_PRODUCTS.");
       ip.setVariable("$ZC_PRODUCT_CONFLICT_TXT$", sConflictTxt);

       if (ip.substitute("$INSTALLER_UI$").indexOf("SILENT") > -1) {
          MiscUtils.logError(ip, "CheckVersionConflicts", sConflictTxt, 96);
          ip.abortInstallation(1);
       }
    }
  }

  /**
   * Looks for running processes tied to the installed engine, using the checkProcesses script
   * shipped on the install media. It stores a warning in $ZC_FILES_IN_USE_TXT$ but does not abort.
   */
  public final void detectMainWinApp(InstallerProxy ip) {
    System.out.println("[CheckPreviousInstallation][DetectMainWinApp] " +
      "Product: " + ip.substitute("$PRODUCT_NAME$"));

    // Get the previously installed MainWinApp's location.
    String sEngineHome = ip.substitute("$Z_ENGINE_HOME$");
    // With no engine home there is nothing to query. The method only pauses so the status message
    // stays visible.
    if (sEngineHome.isEmpty()) {
      // The engine has not been installed.
      // Sleep for 1.5 seconds to make the user aware that we are checking for
      // previous installation.
      try {
        Thread.sleep(SLEEP_TIME_MILLIS);
      } catch (InterruptedException ie) {
        System.out.println("[CheckPreviousInstallation][DetectMainWinApp] " +
          "try/catch thread sleep");
      }
      return;
    }

    // The script directory is resolved from the media root and the product name.
    String sSrcDir = ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/$PRODUCT_NAME$/mwTools");

    // Query to see if any processes are connected.
    String sProcesses = "";
    // Verify that mwadm exists
    if ((new File(sEngineHome + "/vmw/mw/bin/mwadm")).exists()) {
      // Runs the script twice, once for "enterprise" and once for "professional". It appends the
      // filtered output of both, and runs neither unless the engine's mwadm binary exists.
      sProcesses = processCommand(MiscUtils.runCommand(true, "sh " + sSrcDir +
        "/checkProcesses " + sEngineHome + " enterprise"));
      System.out.println("[CheckPreviousInstallation][detectMainWinApp] " +
        "sProcesses: " + sProcesses);
      sProcesses = sProcesses +
        processCommand(MiscUtils.runCommand(true, "sh " + sSrcDir +
          "/checkProcesses " + sEngineHome + " professional"));
      System.out.println("[CheckPreviousInstallation][detectMainWinApp] " +
        "sProcesses: " + sProcesses);
    }

    // An empty result means no process was reported, so no warning is set.
    if (!sProcesses.isEmpty()) {
      // Warn the user about applications sitting in destination directory.
      String sProductName = ip.substitute("$PRODUCT_NAME_VISIBLE$");
      String sMsg = MiscUtils.getResourceBundleString("THE_FOLLOWING_PROCESSES_CURRENTLY_RUNNING_ON_YOUR_SYSTEM_WILL_PREVENT") + " " + sProductName + " " +
        MiscUtils.getResourceBundleString("FROM_INSTALLING_SUCCESSFULLY._PLEASE_STOP_THESE_PROCESSES_BEFORE_ATTEMPTING_TO_INSTALL") + " " + sProductName + ".\n" +
        sProcesses;
      ip.setVariable("$ZC_FILES_IN_USE_TXT$", sMsg);
      // Logs with code 96 but leaves the install running, unlike the silent-mode aborts in the
      // conflict checks.
      MiscUtils.logError(ip, "DetectProductConflicts", MiscUtils.getResourceBundleString("MAINWIN_APPLICATIONS_ARE_RUNNING"), 96);
    }
  }

  /**
   * Turns raw checkProcesses output into "\nPID <first> : <fourth>" lines. Known outputs that mean
   * nothing is running, or that the tool is missing, give an empty string. For example, "123 pts/0
   * 00:00 java\n456 ? 00:01 sh" becomes "\nPID 123 : java\nPID 456 : sh".
   */
  static String processCommand(String sOutput) {
    String sReturnValue = "";

    String sOutputTmp = sOutput;
    // The flattened copy is used only for the message tests. The tokenizer below reads the
    // original output.
    sOutputTmp = sOutputTmp.replace('\n', ' ');
    sOutputTmp = sOutputTmp.trim();
    if (sOutputTmp.indexOf("The registry server is not alive") > -1)
      sReturnValue = "";
    else if (sOutputTmp.indexOf("not found") > -1)
      sReturnValue = "";
    else if (sOutputTmp.indexOf("o such file") > -1)
      sReturnValue = "";
    else if (sOutputTmp.indexOf("Enterprise Core Services are not installed on this computer") > -1)
      sReturnValue = "";
    else {
      // Splits the raw output on spaces and line breaks, so each process line gives its own
      // group of four.
      StringTokenizer tTokens = new StringTokenizer(sOutput, " \n");
      // Counts tokens within each group of four. When the total is not a multiple of four, the
      // last line ends at "PID x : " with no name.
      int nCount = 0;
      while (tTokens.hasMoreTokens()) {
        nCount++;
        if (nCount == 1)
          sReturnValue = sReturnValue + "\nPID " + tTokens.nextToken() + " : ";
        else if (nCount == 4) {
          sReturnValue = sReturnValue + tTokens.nextToken();
          nCount = 0;
        } else
          tTokens.nextToken();
      }
    }
    return sReturnValue;
  }

  public final String getInstallStatusMessage() {
    return INSTALL_MESSAGE;
  }

  public final String getUninstallStatusMessage() {
    return UNINSTALL_MESSAGE;
  }
  /**
   * No clean-up is needed on uninstall, so this does nothing.
   */
  public void uninstall(UninstallerProxy up) {
  }

  /**
   * Handles products that install over an earlier copy. It chooses $USER_INSTALL_DIR$ from the
   * product's own earlier directory, or else the engine home, or else the DevKit home, and sets
   * the $ZC_PREVIOUS_…$ flags and text. It then runs both conflict checks.
   */
  private void nosxs_install(InstallerProxy ip) {
    String sProductName = ip.substitute("$PRODUCT_NAME$");
    String sInstallDir = ip.substitute("$Z_" + sProductName + "_INSTALL_DIR$");
    String sEngineHome = ip.substitute("$Z_ENGINE_HOME$");
    String sDevKitHome = ip.substitute("$Z_DEVKIT_HOME$");

    // Take into account that the user has deliberately removed the engine to re-install
    if (!(new File(sEngineHome + "/.Setup")).exists())
        sEngineHome = "";

    // ArcIMS skips the previous install dir check
    if (!sProductName.equals("ArcIMS"))
        {
                // Reached for every product except ArcIMS, so ArcIMS gets none of the
                // previous-install variables.
                if (sInstallDir.isEmpty()) {

                    // An empty product install directory means this product was not installed
                    // before. The engine and DevKit homes are tried next.
                    ip.setVariable("$ZC_PREVIOUS_INSTALLATION$", "false");

                    // If ArcGIS Engine is not already installed,
                    // still need to determine
                    // if ArcGIS Engine Development Kit is installed
                    if (sEngineHome.isEmpty()) {
                        if (sDevKitHome.isEmpty()) {
                            // Neither engine nor DevKit is found, so $USER_INSTALL_DIR$ is left
                            // unchanged.
                            ip.setVariable("$ZC_PREVIOUS_ARC9_INSTALLATION$", "false");
                        }
                        else {
                                // ArcGIS Engine has not been installed but
                                // ArcGIS Engine Development Kit is installed
                                sEngineHome = sDevKitHome;
                                // sEngineHome now holds the DevKit home, so checkProductConflicts
                                // later reads Engine.properties under the DevKit directory.
                                ip.setVariable("$USER_INSTALL_DIR$", sDevKitHome);

                                ip.setVariable("$ZC_PREVIOUS_ARC9_INSTALLATION$", "true");
                                ip.setVariable("$ZC_PREVIOUS_ARC9_INST_TXT$",
                                    MiscUtils.getResourceBundleString("A_PREVIOUS_INSTALLATION_OF_AN_ARCGIS_PRODUCT_HAS_BEEN_DETECTED.") + " " +
                                    ip.substitute("$PRODUCT_NAME_VISIBLE$") + " " +
                                    MiscUtils.getResourceBundleString("WILL_BE_INSTALLED_AT_THIS_LOCATION") + ":\n\n" +
                                    sDevKitHome + "\n\n" +
                                    MiscUtils.getResourceBundleString("CLICK_OK_TO_CONTINUE_OR_CANCEL_TO_EXIT."));
                        }
                    } else {
                        // ArcGIS Engine is already installed
                        ip.setVariable("$USER_INSTALL_DIR$", sEngineHome);
                        ip.setVariable("$ZC_PREVIOUS_ARC9_INSTALLATION$", "true");
                        ip.setVariable("$ZC_PREVIOUS_ARC9_INST_TXT$",
                                MiscUtils.getResourceBundleString("A_PREVIOUS_INSTALLATION_OF_AN_ARCGIS_PRODUCT_HAS_BEEN_DETECTED.") + " " +
                                ip.substitute("$PRODUCT_NAME_VISIBLE$") + " " +
                                MiscUtils.getResourceBundleString("WILL_BE_INSTALLED_AT_THIS_LOCATION") + ":\n\n" +
                                sEngineHome + "\n\n" +
                                MiscUtils.getResourceBundleString("CLICK_OK_TO_CONTINUE_OR_CANCEL_TO_EXIT."));
                    }
                } else {
                        // The earlier install directory of this same product takes priority over
                        // both the engine and DevKit homes.
                        ip.setVariable("$USER_INSTALL_DIR$", sInstallDir);
                        ip.setVariable("$ZC_PREVIOUS_INSTALLATION$", "true");
                        ip.setVariable("$ZC_PREVIOUS_ARC9_INSTALLATION$", "true");
                        ip.setVariable("$ZC_PREVIOUS_ARC9_INST_TXT$",
                                MiscUtils.getResourceBundleString("A_PREVIOUS_INSTALLATION_OF_AN_ARCGIS_PRODUCT_HAS_BEEN_DETECTED.") + " " +
                                ip.substitute("$PRODUCT_NAME_VISIBLE$") + " " +
                                MiscUtils.getResourceBundleString("WILL_BE_INSTALLED_AT_THIS_LOCATION") + ":\n\n" +
                                sInstallDir + "\n\n" +
                                MiscUtils.getResourceBundleString("CLICK_OK_TO_CONTINUE_OR_CANCEL_TO_EXIT."));

                }
        }
        // Checks the archaic MainWin technology registry for blocking applications
        checkProductConflicts(ip, sEngineHome, sDevKitHome);

        // Checks the installed products listed in the properties file
        checkVersionConflicts(ip);
        // These products don't need the MainWinApp check
        if (sProductName.equals("ArcIMS") || sProductName.equals("ArcGISServerJavaADF") ||
                sProductName.equals("ArcIMSJavaADF") ||
                sProductName.equals("ArcGISJavaDoc") || sProductName.equals("MOLE") ||
                sProductName.equals("MilitaryAnalyst") || sProductName.equals("ArcSDEDirectConnect") ||
                sProductName.equals("ArcSDEDirectConnectFwd")) {
            // The products in this list skip the process check and only pause, so the status
            // message is seen.
            try {
                Thread.sleep(SLEEP_TIME_MILLIS);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        } else {
           // Runs last, after both conflict checks have set their variables.
           detectMainWinApp(ip);
        }
  }
  /**
   * First runs the version check for the listed products. Then, only for the two ArcObjects SDK
   * products, it chooses $USER_INSTALL_DIR$. It sets $Z_DEVKIT_NO_ERT_FOUND$ to true when no
   * engine, SDK or server location is usable.
   */
  private void sxs_install(InstallerProxy ip) {
    String sProduct = ip.substitute("$PRODUCT_NAME$");
    // These products check for version conflicts
    if (sProduct.equals("ArcGISEngineRT") || sProduct.equals("ArcReader") ||
      sProduct.equals("ArcObjectsSDKCPP") || sProduct.equals("ArcObjectsSDKJava") ||
      sProduct.equals("ArcIMSJavaADF") || sProduct.equals("LicenseManager") ||
      sProduct.equals("MOLE") || sProduct.equals("MilitaryAnalyst") ||
      sProduct.equals("WebAdaptor")) {
      // This is a crude check for a new version/release installed over an old one.
      checkVersionConflicts(ip);

    }
    // The flag starts as false and is set to true only in the final branch below.
    if (sProduct.equals("ArcObjectsSDKCPP") || sProduct.equals("ArcObjectsSDKJava")) {
       // Check if Engine or Arc server is installed in the same directory.
       ip.setVariable("$Z_DEVKIT_NO_ERT_FOUND$", "false");
       // Only the Java SDK runs the server check. For the C++ SDK, $Z_SERVER_INSTALLDIR$ keeps
       // whatever value earlier steps left.
       if (sProduct.equals("ArcObjectsSDKJava")) {
         checkServerInstalled(ip, sProduct);
       }
       String sERTInstallDir = ip.substitute("$Z_ArcGISEngineRT_INSTALL_DIR$");
       String sSDKInstallDir = ip.substitute("$Z_DEVKIT_HOME$");
       String sSrvrInstallDir = ip.substitute("$Z_SERVER_INSTALLDIR$");
       // The branches are tried in order: the SDK home, but only when no server directory is
       // known; then the engine runtime directory; then the server directory, for the Java SDK
       // only and only if afcore.dll or AfCore.dll is present.
       if (!sSDKInstallDir.isEmpty() && sSrvrInstallDir.isEmpty()) {
           // Cuts the path just after its last "/arcgis". For example, /opt/arcgis/sdk gives index
           // 4 + 7 = 11, which yields /opt/arcgis. A path without "/arcgis" gives -1 + 7, so only
           // its first six characters are kept.
           sSDKInstallDir = sSDKInstallDir.substring(0, sSDKInstallDir.lastIndexOf("/arcgis") + 7);
           ip.setVariable("$USER_INSTALL_DIR$", sSDKInstallDir);
       } else if (!sERTInstallDir.isEmpty()) {
           // Uses the same trim as above, applied to the engine runtime directory.
           sERTInstallDir = sERTInstallDir.substring(0, sERTInstallDir.lastIndexOf("/arcgis") + 7);
           ip.setVariable("$USER_INSTALL_DIR$", sERTInstallDir);
       } else if (!sSrvrInstallDir.isEmpty() &&
           sProduct.equals("ArcObjectsSDKJava") &&
           ((new File(sSrvrInstallDir + "/bin/afcore.dll")).exists() ||
            (new File(sSrvrInstallDir + "/bin/AfCore.dll")).exists())) {
            // Uses the same trim again, applied to the server directory found by
            // checkServerInstalled.
            sSrvrInstallDir = sSrvrInstallDir.substring(0, sSrvrInstallDir.lastIndexOf("/arcgis") + 7);
            ip.setVariable("$USER_INSTALL_DIR$", sSrvrInstallDir);
       } else {
            // No engine or server installation was found.
            ip.setVariable("$Z_DEVKIT_NO_ERT_FOUND$", "true");
       }
   }

  }
}
