package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 
 * Checks for SDE Direct Connect Fwd installs that have 
 * ArcGIS service pack SP5 or higher installed.
 * 
 */
public class SDEDirectConnectFwdSPCheck extends CustomCodeAction {
   
    /**
     * Install and uninstall share one resource key, so both status messages show the same text.
     */
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("ANALYZING_SERVICE_PACK_FILES...");
    private static final String UNINSTALL_MESSAGE = MiscUtils.getResourceBundleString("ANALYZING_SERVICE_PACK_FILES...");

    public SDEDirectConnectFwdSPCheck() {
    }

    public final void uninstall(UninstallerProxy up) {
    }
    
    public final void install(InstallerProxy ip) {
        
       boolean bEngine;
       boolean bServer;
       boolean bIMS;
       boolean bSDE;
       
       String sEngineInstallDir;
       String sServerInstallDir;
       String sIMSInstallDir;
       String sSDEInstallDir;
       
       // Get chosen features.
       bEngine = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$").contains("AGE");
       // Each test is a substring match on the whole chosen-feature list, so any feature name that
       // contains the code counts as chosen.
       bServer = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$").contains("AGS");        
       bIMS    = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$").contains("IMS");
       bSDE    = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$").contains("SDE");
       
       // Get install dirs.
       sEngineInstallDir = ip.substitute("$Z_SDEDC_AGE_INSTALLDIR$");
       sServerInstallDir = ip.substitute("$Z_SDEDC_AGS_INSTALLDIR$");                            
       sIMSInstallDir    = ip.substitute("$Z_SDEDC_IMS_INSTALLDIR$");
       sSDEInstallDir    = ip.substitute("$Z_SDEDC_SDE_INSTALLDIR$");
       
       // Set installvar value
       if ( bEngine )
       {   
          // The value of true is set if at least one product's patch log
          // has SP5 (or beyond) installed, so the checks are logically OR'd.
          boolean bResult =  readFileCheckSP( sEngineInstallDir + "/.ESRI_E_PATCH_LOG") 
                          ||   readFileCheckSP( sEngineInstallDir + "/.ESRI_R_PATCH_LOG")
                          ||   readFileCheckSP( sEngineInstallDir + "/.ESRI_MAPSRVR_PATCH_LOG");
          
          // These variables are set only for chosen features; for features not chosen they are
          // left untouched.
          ip.setVariable("$Z_SDEDC_AGE_GTE_SP5$",String.valueOf( bResult   ) );
       }  
       if ( bServer )
       {     
          ip.setVariable("$Z_SDEDC_AGS_GTE_SP5$",String.valueOf(readFileCheckSP ( sServerInstallDir + "/.ESRI_S_PATCH_LOG")));
       }
       if ( bIMS )
       {  
          ip.setVariable("$Z_SDEDC_IMS_GTE_SP5$",String.valueOf(readFileCheckSP ( sIMSInstallDir    + "/.ESRI_IMS_PATCH_LOG")));
       }
       if ( bSDE )
       {  
          ip.setVariable("$Z_SDEDC_SDE_GTE_SP5$",String.valueOf(readFileCheckSP ( sSDEInstallDir    + "/.ESRI_SDE_PATCH_LOG")));          
       }
       
       
    }
    
    /**
     * Returns true only when the file exists, can be read, and holds a "Service Pack" entry whose
     * QFE_TITLE parses to 5 or more. A missing or unreadable file gives false. The path must
     * contain "/", because the result log cuts it at the last slash.
     */
    public static final boolean readFileCheckSP( String sFilename )
    {
        
        boolean bGTE5 = false;
        
        if ( new File( sFilename).exists() )
        {
            System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Reading " + sFilename );            
    
            try
            {
                // Read in the file using BufferedReader and readLine
                BufferedReader input = new BufferedReader( new FileReader(sFilename) );
                try
                {
                    String  line = null;
                    String  sQFE_TYPE = "";
                    String  sQFE_TITLE = "";
                    int     iSPLevel = 0;
                    
                    while ( ( line= input.readLine () )!= null)
                    {   
                        if ( line.contains("QFE_TYPE") )
                        {
                            try
                            {
                                // Takes the text after the first colon of the trimmed line and
                                // the space after it, so indentation does not shift it. For
                                // "QFE_TYPE: Service Pack" the colon is at 8, so the value starts
                                // at 10 and is "Service Pack".
                                // A line that ends right after the colon trims to fewer
                                // characters than that offset and throws, which leaves the
                                // previous value in place.
                                sQFE_TYPE = line.trim().substring( line.trim().indexOf(":") + 2 );
                            }
                            catch ( java.lang.StringIndexOutOfBoundsException sioobe )
                            {
                                System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Empty QFE_TYPE encountered: " + line);
                            }
                            System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Found QFE_TYPE: " + sQFE_TYPE + "");
                        }
                        if ( line.contains("QFE_TITLE") )
                        {
                            try
                            {
                                sQFE_TITLE = line.trim().substring( line.trim().indexOf(":") + 2 );
                            }
                            catch ( java.lang.StringIndexOutOfBoundsException sioobe )
                            {
                                System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Empty QFE_TITLE encountered: " + line);                                
                            }
                            System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Found QFE_TITLE: " + sQFE_TITLE + "");
                        }
                        
                        // Once both QFE_TYPE and QFE_TITLE of an entry are known,
                        // check the entry and reset for the next one.
                        if (!"".equals( sQFE_TITLE) && !"".equals(sQFE_TYPE))
                        {   
                            // Entries of any other type are used only to reset the pair.
                            if ( "Service Pack".equals( sQFE_TYPE ) )
                            {
                                try
                                {
                                    // A non-numeric title leaves iSPLevel at 0 from the last
                                    // reset, so that entry counts as below SP5.
                                    iSPLevel = Integer.parseInt(sQFE_TITLE) ;
                                }
                                catch ( NumberFormatException nfe )
                                {
                                    System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Non-numeric Service Pack QFE_TITLE encountered: " + sQFE_TITLE);
                                }
                                bGTE5 = iSPLevel >= 5;
                                System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Is SP5 or higher installed at " + sFilename.substring( 0, sFilename.lastIndexOf("/") ) + "? " + bGTE5);
                                
                                if ( bGTE5 )
                                    // If it's at least SP5, no need to continue going 
                                    // through the rest of the file.
                                    return bGTE5;
                            }
                            // TYPE and TITLE pair up by order of appearance, not by entry
                            // boundaries; clearing them here starts the next pair.
                            iSPLevel = 0;
                            sQFE_TITLE = "";
                            sQFE_TYPE   = "";
                        }                    
                    }
                }
                finally 
                {
                    // Also runs on the early return above, so the file is closed on every path.
                    input.close();
                }
            }
            catch (final IOException ioe)
            {
                System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Could not read " + sFilename );
                ioe.printStackTrace();
                return false;
            }           
        }
        else
        {
            System.out.println("[SDEDirectConnectFwdSPCheck][readFileCheckSP] Filename " + sFilename + " does not exist.");
            return false;
        }
        
        
        // Any qualifying entry returns early, so bGTE5 is false whenever this line is reached.
        return bGTE5;
        
    }
    
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
        

}
