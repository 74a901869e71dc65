/*
 * Sets installer variables for the install time, the install date and a four-byte build number
 * from shell commands, reading the build file chosen by product name; uninstall does nothing.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CreateRegistryValues extends CustomCodeAction
{
  private static final String INSTALL_MESSAGE   = MiscUtils.getResourceBundleString("CREATING_REGISTRY_VALUES...");
  private static final String UNINSTALL_MESSAGE = "";
  
  public final void install(InstallerProxy ip)
  {
    // %T gives HH:MM:SS and %D gives MM/DD/YY; tr strips the trailing newline.
    ip.setVariable("Z_INSTALL_TIME", MiscUtils.runCommand("date +%T | tr -d '\\n'"));
    ip.setVariable("Z_INSTALL_DATE", MiscUtils.runCommand("date +%D | tr -d '\\n'"));
    
    // registry value for build number
    if (ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServer"))
    {
      // cut takes bytes 12 to 15, four characters; the single quotes keep spaces in the install
      // path intact.
      ip.setVariable("Z_BUILD_NUMBER",
                     MiscUtils.runCommand("cut -b12-15 '" + ip.substitute("$USER_INSTALL_DIR$") +
      "/.Setup/build_number' | tr -d '\\n'"));
    } else {
      // Other products read the same byte range from build.txt.
      ip.setVariable("Z_BUILD_NUMBER",
                     MiscUtils.runCommand("cut -b12-15 '" + ip.substitute("$Z_MERGE_LOCATION$") + "/build.txt' | tr -d '\\n'"));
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
