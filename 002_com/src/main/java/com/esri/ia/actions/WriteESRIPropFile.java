/*
 * Install and uninstall action that writes keys into the ESRI properties file found by
 * MiscUtils.getESRIPropFilePath. On install, a fixed list of product names takes the side-by-side
 * path, which writes the program files, license home and real version keys. Every other product
 * writes the engine and devkit home keys. On uninstall, only the two ArcObjects SDK products touch
 * the file, rewriting the devkit home key.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropertiesFileWrapper;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class WriteESRIPropFile extends CustomCodeAction
{
   private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("WRITING_ESRI_PROPERTIES_FILE...");
   private static final String UNINSTALL_MESSAGE = "";
   
   @Override public final void install(InstallerProxy ip)
   {
      final String sProduct = ip.substitute("$PRODUCT_NAME$");
      System.out.println("[WriteESRIPropFile][install] PRODUCT_NAME: " + sProduct);

      // The names must match $PRODUCT_NAME$ exactly and case-sensitively. Any name not in this
      // list falls through to nosxs_install.
      if (      sProduct.equals  ("ArcGISEngineRT")  || sProduct.equals("ArcReader")           || sProduct.equals("ArcGISServer")           ||
                sProduct.equals  ("LicenseManager")  || sProduct.equals("ArcGISRuntimeSDKQt") || sProduct.equals("ArcGISRuntimeSDKJava") ||
                sProduct.equals  ("WebADFJava")      || sProduct.equals("WebAdaptor")         || sProduct.equals("ArcGISDataStore")        ||
                sProduct.equals  ("CityEngine")      || sProduct.equals("ArcGISPortal"))
         sxs_install(ip);
      else
         nosxs_install(ip);
   } // install method
      
   private void sxs_install(InstallerProxy ip)
   {
      //Set proper keys in ESRI.properties file
      String sPropFile = MiscUtils.getESRIPropFilePath(ip);
      PropertiesFileWrapper pfw = new PropertiesFileWrapper(sPropFile);

      // The file is saved right after each setProperty call, so it is written once per key.
      pfw.setProperty("ESRI_PROGRAM_FILES", ip.substitute("$ESRI_PROGRAM_FILES$"));
      pfw.save(sPropFile);
      pfw.setProperty("ARCLICENSEHOME", ip.substitute("$ARCLICENSEHOME$"));
      pfw.save(sPropFile);
      // Only the version value is trimmed before it is stored. The other values are stored as
      // substituted.
      pfw.setProperty("Z_REAL_VERSION", ip.substitute("$Z_REAL_CD_VERSION$").trim());
      pfw.save(sPropFile);
   } // sxs_install method
   
   private void nosxs_install(InstallerProxy ip)
   {
      //Set proper keys in ESRI.properties file
      String sPropFile = MiscUtils.getESRIPropFilePath(ip);
      PropertiesFileWrapper pfw = new PropertiesFileWrapper(sPropFile);
      pfw.setProperty("Z_ENGINE_HOME", ip.substitute("$Z_ENGINE_HOME$"));
      pfw.save(sPropFile);
      pfw.setProperty("Z_DEVKIT_HOME", ip.substitute("$Z_DEVKIT_HOME$"));
      pfw.save(sPropFile);
   } // nosxs_install method

   @Override public final void uninstall(UninstallerProxy up)
   {
      final String sProduct = up.substitute("$PRODUCT_NAME$");
      System.out.println("[WriteESRIPropFile][uninstall] PRODUCT_NAME: " + sProduct);
      
      // For any other product, uninstall leaves the properties file alone.
      if (sProduct.equals("ArcObjectsSDKCPP") || sProduct.equals("ArcObjectsSDKJava"))
         nosxs_uninstall(up);
   } // uninstall method
   
   private void nosxs_uninstall(UninstallerProxy up)
   {
      //Set proper keys in ESRI.properties file
      String sPropFile = MiscUtils.getESRIPropFilePath(up);

      // When the file is absent, nothing is written, so uninstall does not create it.
      if (new File(sPropFile).exists())
      {
         PropertiesFileWrapper pfw = new PropertiesFileWrapper(sPropFile);
         // The key is set to the current $Z_DEVKIT_HOME$ value, not removed.
         pfw.setProperty("Z_DEVKIT_HOME", up.substitute("$Z_DEVKIT_HOME$"));
         pfw.save(sPropFile);
      }
   }
   
   @Override public final String getInstallStatusMessage() 
   {
      return INSTALL_MESSAGE;
   } // getInstallStatusMessage method
   
   @Override public final String getUninstallStatusMessage() 
   { 
      return UNINSTALL_MESSAGE; 
   } // getUninstallStatusMessage method
   
} // WriteESRIPropFile class
