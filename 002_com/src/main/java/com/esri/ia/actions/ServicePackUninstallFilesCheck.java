/*
 * Deletes files added by service packs when a product is uninstalled, guided by manifest files
 * ending in ".new-file-list" in the install dir's .Setup folder. uninstall builds the paths from
 * installer variables and hands off to doCheckReadUninstall. That method first has
 * readManifestLocation sort the manifests into five static per-group lists, then uses the product
 * name and checkIfOKToDelete to choose which lists may be used. For each chosen, non-empty list,
 * readManifestFiles merges the listed paths into one unique, reversed list, and deleteSPFiles
 * removes them relative to the install dir, retrying directories that were not yet empty. install
 * does nothing.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.FileToListUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 
 * On uninstall, reads the service pack manifest files (*.new-file-list) in the
 * install dir's .Setup folder and deletes the files they list, for those
 * products whose ref counters allow it.
 * 
 */
public class ServicePackUninstallFilesCheck extends CustomCodeAction {
	
  /**
   * Install and uninstall share one bundle key, so both show the same status text.
   */
  private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("ANALYZING_SERVICE_PACK_FILES...");
  private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("ANALYZING_SERVICE_PACK_FILES...");
  
  /**
   * Manifest files sorted by group; readManifestLocation fills them and doCheckReadUninstall reads
   * them, and being static they are shared across all instances of this action.
   */
  private static List<File> lManifestFileListEng = new ArrayList<File>();
  private static List<File> lManifestFileListDev = new ArrayList<File>();
  private static List<File> lManifestFileListIMS = new ArrayList<File>();
  private static List<File> lManifestFileListSrv = new ArrayList<File>();
  private static List<File> lManifestFileListOth = new ArrayList<File>();
  
  // Product groups whose manifest files may be processed for deletion.
  private static enum PROD { ENG, DEV, IMS, SRV, OTH };
  
  public ServicePackUninstallFilesCheck() {
  }

  public final void uninstall(UninstallerProxy up) {

    System.out.println("[ServicePackUninstallFilesCheck][uninstall] Start");

    // The product name must equal one of the exact, case-sensitive names checked in
    // doCheckReadUninstall for anything to be deleted.
    String sProductName = up.substitute( "$PRODUCT_NAME$" );
    String sInstallDir = up.substitute( "$USER_INSTALL_DIR$" );
    // Manifests are looked for in the .Setup folder directly under the install dir, joined with
    // "/".
    String sSPManifestLocation = sInstallDir + "/.Setup";

    doCheckReadUninstall( sProductName, sInstallDir, sSPManifestLocation, up );
    
    System.out.println("[ServicePackUninstallFilesCheck][uninstall] Finish");

  }
  
  /**
   * Determines, based on the product being uninstalled, which manifest groups
   * may be processed, and deletes the SP files they list.
   */
  private static void doCheckReadUninstall(String sProductName, String sInstallDir, String sSPManifestLocation, UninstallerProxy up) {

    System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Start");
    System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Product Name: " + sProductName);
    System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Install Dir: " + sInstallDir);
    System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] SP Manifest Files Dir: " + sSPManifestLocation);

    // Keeps track of which products' ref counts are ok for their manifests to
    // be processed and files possibly deleted.
    boolean bUninstallENG = false;
    boolean bUninstallDEV = false;
    boolean bUninstallIMS = false;
    boolean bUninstallSRV = false;
    boolean bUninstallOTH = false;

    // Load all the possible manifest files up.
    readManifestLocation( sSPManifestLocation );
    
    // Determine which products can possibly have their manifests processed, and 
    // when OK to process them.
    if ( sProductName.equals("ArcGISServer") )
    {
      // A server uninstall processes only the Srv group, and checkIfOKToDelete always allows SRV.
      bUninstallSRV = checkIfOKToDelete( PROD.SRV, up );
    }
    if ( sProductName.equals("ArcGISEngineRT") || sProductName.equals("ArcReader") ) 
    {
      // ArcGISEngineRT and ArcReader share the Eng group, so its files are removed only when the
      // Engine check passes.
      bUninstallENG = checkIfOKToDelete( PROD.ENG, up );
    }    
    if ( sProductName.equals("ArcObjectsSDKCPP") || sProductName.equals("ArcObjectsSDKJava") ) 
    {   
      bUninstallDEV = checkIfOKToDelete( PROD.DEV, up );      
    }
    if ( sProductName.equals("ArcIMS") ) 
    {
      // ArcIMS may clear both the Eng and IMS groups; IMS is always allowed, while Eng depends on
      // its check.
      bUninstallENG = checkIfOKToDelete( PROD.ENG, up );
      bUninstallIMS = checkIfOKToDelete( PROD.IMS, up );      
    }
    if ( sProductName.equals("ArcIMSJavaADF") || sProductName.equals("ArcGISJavaDoc") ) 
    {
      // These two products touch both Eng and Dev, each gated by its own check.
      bUninstallENG = checkIfOKToDelete( PROD.ENG, up );
      bUninstallDEV = checkIfOKToDelete( PROD.DEV, up );      
    }
      
      // MilitaryAnalyst and MOLE share the Oth group and the same install dir; each checks for the
      // other's uninstall file there, so the shared SP files are removed only by whichever of the
      // two is uninstalled while the other's file is absent.
      if ( sProductName.equals("MilitaryAnalyst") ) 
      {
          // Leave the manifests alone while MOLE is still installed in the same dir.
          if ( !new File( sInstallDir + "/uninstallMOLE" ).exists() )
          {   
           bUninstallOTH = checkIfOKToDelete( PROD.OTH, up );
          }
          else
          {   
           System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] MilitaryAnalyst installed but MOLE still exists, not OK to delete.");          
          }
      }    

      if ( sProductName.equals("MOLE") ) 
      {      
          // Leave the manifests alone while MilitaryAnalyst is still installed in the same dir.
          if ( !new File( sInstallDir + "/uninstallMilitaryAnalyst" ).exists() )
          {
              bUninstallOTH = checkIfOKToDelete( PROD.OTH, up );
          }
          else
          {
              System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] MOLE installed but MilitaryAnalyst still exists, not OK to delete.");          
          }
        
      }    

    // A product name matching none of the cases above leaves every flag false, so nothing is
    // deleted. Groups are processed in the fixed order Eng, Dev, IMS, Srv, Oth, each with its own
    // merged list.
    if ( bUninstallENG && !lManifestFileListEng.isEmpty() )
    {
      System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Running read & delete for Eng");
      deleteSPFiles( readManifestFiles ( lManifestFileListEng ), sInstallDir );
    }

    if ( bUninstallDEV && !lManifestFileListDev.isEmpty() )
    {
      System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Running read & delete for Dev");
      deleteSPFiles( readManifestFiles ( lManifestFileListDev ), sInstallDir );
    }
    
    if ( bUninstallIMS && !lManifestFileListIMS.isEmpty() )
    {
      System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Running read & delete for IMS");
      deleteSPFiles( readManifestFiles ( lManifestFileListIMS ), sInstallDir );
    }
    
    if ( bUninstallSRV && !lManifestFileListSrv.isEmpty() )
    {
      System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Running read & delete for Srv");
      deleteSPFiles( readManifestFiles ( lManifestFileListSrv ), sInstallDir );
    }
    
    if ( bUninstallOTH && !lManifestFileListOth.isEmpty() )
    {
      System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Running read & delete for Oth");
      deleteSPFiles( readManifestFiles ( lManifestFileListOth ), sInstallDir );
    }

    System.out.println("[ServicePackUninstallFilesCheck][doCheckReadUninstall] Finish");

    return;
   
  }
  
  /**
   * Sorts the regular files in the manifest dir whose names end in ".new-file-list" into the five
   * group lists by name suffix; directories and other files are ignored.
   */
  private static void readManifestLocation( String sManifestLocation )
  {

    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Start");
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Searching for SP manifest files at " + sManifestLocation);

    // listFiles gives no guaranteed order, so the order of manifests within a list, and hence of
    // their entries, follows what the file system returns.
    File[] fManifestLocationFiles = new File( sManifestLocation ).listFiles();

    // listFiles returns null when the path is not a readable directory, e.g. a missing .Setup
    // folder; in that case nothing is added by this call.
    if ( fManifestLocationFiles == null )
    {
      System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] No files found by listFiles() in " + sManifestLocation);
      return;
    }
    
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Number of files found (all): " + fManifestLocationFiles.length);

    // Loop through all the files in the specified .Setup dir, and sort the
    // Service Pack manifest files into the per-product lists.
    for ( int i = 0; i < fManifestLocationFiles.length; i++ )
    {
      if ( fManifestLocationFiles[i].isFile() && fManifestLocationFiles[i].getName().endsWith(".new-file-list") ) 
      {   
        System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Found SP manifest file: " + fManifestLocationFiles[i] );
        
        // The first matching suffix decides the group: engine, mapsrvr and reader go to Eng, the
        // SDK and ADF manifests to Dev, server to Srv and ims to IMS.
        if ( fManifestLocationFiles[i].getName().endsWith("engine.new-file-list") )
        {  
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListEng");
          lManifestFileListEng.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("mapsrvr.new-file-list") )
        {  
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListEng");
          lManifestFileListEng.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("reader.new-file-list") )
        {  
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListEng");
          lManifestFileListEng.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("engsdkcpp.new-file-list") )
        {
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListDev");
          lManifestFileListDev.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("engsdkjava.new-file-list") )
        {
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListDev");
          lManifestFileListDev.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("imsadfjava.new-file-list") )
        {
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListDev");
          lManifestFileListDev.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("serveradfjava.new-file-list") )
        {
          System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListDev");
         lManifestFileListDev.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("server.new-file-list") )
        {  
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListSrv");
          lManifestFileListSrv.add( fManifestLocationFiles[i] );
        }
        else if ( fManifestLocationFiles[i].getName().endsWith("ims.new-file-list") )
        {  
           System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListIMS");
          lManifestFileListIMS.add( fManifestLocationFiles[i] );
        }
        else
        {
          // Any other manifest, e.g. "foo.new-file-list", falls to Oth, which only the
          // MilitaryAnalyst and MOLE branches process.
          System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Adding to lManifestFileListOth");
          lManifestFileListOth.add( fManifestLocationFiles[i] );
        }
      }
    }
    
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Number of Engine files found (SP manifest): " + lManifestFileListEng.size());
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Number of DevKit files found (SP manifest): " + lManifestFileListDev.size());
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Number of IMS files found (SP manifest): " + lManifestFileListIMS.size());
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Number of Server files found (SP manifest): " + lManifestFileListSrv.size());    
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Number of Other files found (SP manifest): " + lManifestFileListOth.size());        
    System.out.println("[ServicePackUninstallFilesCheck][readManifestLocation] Finish");

    return;

  }
  
  
  /**
   * @param lManifestFiles
   * @return Return a list of the unique files listed in the given manifest
   * files, in reverse order.
   */ 
  private static List<String> readManifestFiles( List<File> lManifestFiles )
  {

    System.out.println("[ServicePackUninstallFilesCheck][readManifestFiles] Number of SP manifest files found: " + lManifestFiles.size());
    
    List<String> lSPFilesToDelete = new ArrayList<String>();
    // One reader is reused for every manifest, and emptyList after each copy keeps one file's
    // entries from being added again with the next file.
    FileToListUtils ftlManifestFile = new FileToListUtils();
   
    // fill a list with ALL files found in ALL of the files in the list.
    for ( int i = 0; i < lManifestFiles.size(); i++ )
    {
      ftlManifestFile.fileToList( lManifestFiles.get(i).toString(), 0 );
      lSPFilesToDelete.addAll( ftlManifestFile.getList() );
      ftlManifestFile.emptyList();
    }

    // Set ensures unique values.
    LinkedHashSet<String> lhsSPFilesToDelete = new LinkedHashSet<String>( lSPFilesToDelete );
    
    // Replace the list's contents with the set's members if duplicates were found.
    if ( lhsSPFilesToDelete.size() < lSPFilesToDelete.size() )
    {
      // The set keeps each path at its first position, e.g. [a, a/b, a] becomes [a, a/b]; the list
      // is rebuilt only when the set is smaller.
      lSPFilesToDelete.clear();
      lSPFilesToDelete.addAll( lhsSPFilesToDelete );
    }

    // Reverse the list so that entries listed after their directory are
    // deleted before it.
    Collections.reverse( lSPFilesToDelete );

    // Example: manifest lines [dir, dir/f] come back as [dir/f, dir].
    return lSPFilesToDelete;
  }

  /**
   * Entries are paths relative to sInstallDir. Each is tried once in list order; a failed delete
   * of a directory is queued for retry, while a failed delete of a plain file is only logged.
   */
  private static void deleteSPFiles( List<String> lSPFilesToDelete, String sInstallDir )
  {

    if ( lSPFilesToDelete.isEmpty() )
    {
      System.out.println("[ServicePackUninstallFilesCheck][deleteSPFiles] No files given to delete, done.");
      return;
    }

    String sDeleteMe     = "";
    File   fDeleteMe     = null;

    // could not delete b/c dir's not empty
    List<String> lSPDirsToDelete = new ArrayList<String>();

    for ( int i = 0; i < lSPFilesToDelete.size(); i++ )
    {

      sDeleteMe = sInstallDir + "/" + lSPFilesToDelete.get(i);

      fDeleteMe = new File( sDeleteMe );

      System.out.println("[ServicePackUninstallFilesCheck][deleteSPFiles] Trying to delete: " + sDeleteMe);

      // Entries already gone, e.g. removed while processing an earlier group, are logged and
      // skipped.
      if ( fDeleteMe.exists() )
      {
        if ( fDeleteMe.delete() )
        {
          System.out.println("[ServicePackUninstallFilesCheck][deleteSPFiles] Deleted: " + sDeleteMe);
        }
        else
        {
          System.out.println("[ServicePackUninstallFilesCheck][deleteSPFiles] Could not delete: " + sDeleteMe);
          if ( fDeleteMe.isDirectory() )
          {
            lSPDirsToDelete.add( sDeleteMe );
          }
        }
      }
      else
      {
        System.out.println("[ServicePackUninstallFilesCheck][deleteSPFiles] File does not exist: " + sDeleteMe);
      }

    }

    if ( !lSPDirsToDelete.isEmpty() )
    {

      // Retries stop when the list empties or a pass removes nothing. E.g. with 3 dirs, current is
      // 3 and last is 0; a pass deleting 1 gives last 3 and current 2, so it runs again; a pass
      // deleting none gives 2 and 2 and stops.
      int iSPDirsToDeleteListSizeCurrent  = lSPDirsToDelete.size();
      int iSPDirsToDeleteListSizeLastPass = 0;
      // Numbering starts at 2 because the first loop above was try 1.
      int iCounter = 2;

      // Keep retrying the remaining dirs as long as a pass still removes some.
      while ( !lSPDirsToDelete.isEmpty() && iSPDirsToDeleteListSizeCurrent != iSPDirsToDeleteListSizeLastPass )
      {

        System.out.println("[ServicePackUninstallFilesCheck][deleteSPFiles] try #" + iCounter + ", deleting " + lSPDirsToDelete.size() + " potentially empty dirs.");

        for ( int i = 0; i < lSPDirsToDelete.size(); i++ )
        {

          sDeleteMe = lSPDirsToDelete.get(i);

          System.out.println("[ServicePackUninstallFilesCheck][deleteSPFiles] try #" + iCounter + ", deleting : " + sDeleteMe);

          if ( ( new File( sDeleteMe ) ).delete() )
            lSPDirsToDelete.remove( i );
        }

        iSPDirsToDeleteListSizeLastPass = iSPDirsToDeleteListSizeCurrent;
        iSPDirsToDeleteListSizeCurrent = lSPDirsToDelete.size();

        iCounter++;

      }

    }

  }

  
  /**
   * 
   * @param prod - product whose ref counters in the ESRI prop file are checked
   * @param up - uninstallerproxy used to get path to ESRI prop file.
   * @return true if it is ok to delete the product's SP files.
   */
  private static boolean checkIfOKToDelete( PROD prod, UninstallerProxy up )
  {
    System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] Checking if OK to delete " + prod);
    boolean bFailedCheck = false;
    
    // The prop file path comes from MiscUtils and is passed to the UninstallOK checks; only ENG
    // and DEV use it.
    String sPropFile    = MiscUtils.getESRIPropFilePath(up);
    
     // ENG and DEV return true only when their UninstallOK check passes and otherwise break to the
     // false return below; IMS, SRV, OTH and the default case return true without any check.
     switch( prod )
     {
       
     case ENG:
       if ( UninstallOK.checkEngine( sPropFile ) )
       {   
         System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] Engine Ref counter = 0, ok to delete SP files.");
         return true;
       }
       break;
       
     case DEV:
       if ( UninstallOK.checkDevKit( sPropFile ) )
       {   
         System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] Engine Ref counter = 0, ok to delete SP files.");
         return true;
       }
       break;
       
     case IMS:
         System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] IMS install detected, ok to delete SP files.");
         return true;
     case SRV:
         System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] Server install detected, ok to delete SP files.");
         return true;
     case OTH:
         System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] Other install detected, ok to delete SP files.");
         return true;
       default:
         System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] Unknown install detected, ok to delete SP files.");
         return true;

     } 
       
       System.out.println("[ServicePackUninstallFilesCheck][checkIfOKToDelete] Ref counters != 0, not ok to delete SP files.");
    
    // bFailedCheck is never changed, so this path always returns false.
    return bFailedCheck;

  }
   
  
    /**
     * Nothing is done at install time; all the work happens on uninstall.
     */
    @Override
	public final void install(InstallerProxy ip) {
       
    }
    
    @Override
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    @Override
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
        

}
