/*
 * Validates the comma-separated feature list supplied for a silent install and, for the
 * ArcGISServer product only, copies it into the installer's chosen feature list when every name is
 * known. install logs the chosen list before and after the check and hands the work to
 * checkServer. checkServer reports its result through installer variables: a validity flag, plus
 * either the first unknown name or an empty-list flag. Uninstall does nothing.
 */
package com.esri.ia.silent;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckFeatures extends CustomCodeAction
{

  /**
   * Shown as the installer status text while install runs; it is looked up from the resource
   * bundle once, when the class loads.
   */
  private static final String INSTALL_MESSAGE
    = MiscUtils.getResourceBundleString("CHECKING_USER_SUPPLIED_FEATURES...");
  private static final String UNINSTALL_MESSAGE
    = "";

  public final void install(InstallerProxy ip)
  {
    // Check passed features.
    String  sFeatures =   ip.substitute("$FEATURE_LIST$");

    // Output current feature list.
    System.out.println("[CheckFeatures][install] Current IA feature list: "
                +       ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));
    System.out.println("[CheckFeatures][install] User supplied feature list: "
                + sFeatures);
    // For any other product no check variables are set and the chosen list keeps its earlier
    // value.
    if (ip.substitute("$PRODUCT_NAME$").equals("ArcGISServer"))
    {
      // Check passed server features against valid features. Sets and updates
      // $CHOSEN_INSTALL_FEATURE_LIST$ if $FEATURE_LIST$ is valid.
      checkServer(ip, sFeatures);
    }
    // Output final feature list.
    System.out.println("[CheckFeatures][install] Modified IA feature list: "
                +       ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));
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

  private static void checkServer(InstallerProxy  ip,
                                  String          sFeatures)
  {
    String  sValid  =   "true";
    if (!"".equals(sFeatures))
    {
      String sInvalidFeature = "";
      // The separator pattern removes only tabs and spaces after each comma, so "SOM,  SOC" gives
      // "SOM" and "SOC". A space before a comma stays part of the name and fails the exact,
      // case-sensitive match below.
      String[] sUserFeatures    = sFeatures.split(",[\t ]*");
      String[] sValidFeatures   = {  "SOM",
                                     "SOC",
                                     "PythonSrvr",
                                     "SrvJADF",
                                     "SrvParent",
                                     "DevDoc" };
      // Check each user specified feature exists in sValidFeatures[]
      for (String sUF : sUserFeatures)
      {
        // Every mismatch marks the name invalid, and a match resets the flag and stops, so after
        // this loop sValid tells whether this one name matched any entry.
        for (String  sVF : sValidFeatures)
        {
          if (sUF.equals(sVF))
          {
            // This feature is valid, no need to keep comparing.
            sValid = "true";
            break;
          }
          else
          {
            // Still continue to compare entire sValidFeatures[].
            sValid = "false";
            sInvalidFeature = sUF;
          }
        }
        // Stops at the first unknown name: for "SOM,Foo,Bar" only Foo is reported.
        if ("false".equals(sValid))
        {
          // Invalid feature specified, no need to continue.
          ip.setVariable("$CHECK_FEATURES_INVALID_FEATURE_NAME$",
                          sInvalidFeature);
          System.out.println("[CheckFeatures][checkServer] Invalid feature: "
                      +       sInvalidFeature);
          break;
        }
      }
    }
    else
    {
      // Nothing was specified.
      System.out.println("[CheckFeatures][checkServer] " +
                  "Empty feature list.");
      ip.setVariable("$CHECK_FEATURES_EMPTY_FEATURE_LIST$", "true");
      sValid = "false";
    }
    ip.setVariable("$CHECK_FEATURES_VALID$", sValid);
    System.out.println("[CheckFeatures][checkServer] Valid? " +
                sValid);

    // Only a fully valid list replaces the chosen list.
    if ("true".equals(sValid))
    {
      ip.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", sFeatures);
    }
  }
}
