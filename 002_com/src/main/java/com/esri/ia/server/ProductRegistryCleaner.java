package com.esri.ia.server;

import com.esri.ia.utils.FileToListUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ProductRegistryCleaner
	extends CustomCodeAction {

	private static final String INSTALL_MESSAGE 	= MiscUtils.getResourceBundleString("RUNNING_PRODUCTREGISTRY_FILE_CLEANER...");
	private static final String UNINSTALL_MESSAGE = "";

	public final void install(InstallerProxy ip) {
		
		String sFileName = "";
		// Default to looking in /var/tmp
		if("Solaris".equals(MiscUtils.getPlatform())) {
			sFileName = "/var/sadm/install/productregistry";
		} else {
			sFileName = "/var/tmp/productregistry";
		} // end if("Solaris".equals(...))
		
		System.out.println("[ProductRegistryCleaner][install] productregistry path set to " + sFileName);

		// backup productregistry file before we actually run the cleaner
		// Do this regardless to ensure a valid restore 
		// point in case of a failure. 
		MiscUtils.runCommand(true, "cp -f " + sFileName + " " + sFileName + ".ArcGIS.backup");
		if(MiscUtils.getExitCode() != 0) {
			System.out.println("[ProductRegistryCleaner][install] ERROR: Could not backup " + sFileName);
			MiscUtils.logError(ip, "ProductRegistryCleaner", "Could not backup " + sFileName, 97);
		} // end if(MiscUtils.getExitCode())
		
		cleanRegistry(sFileName, ip.substitute("$USER_INSTALL_DIR$/servercore/agsidsvr/agsldap"));

	} //end install()
	
	private static void cleanRegistry(String sFileName, String sLocation) {
		
		FileToListUtils ftlProdReg = new FileToListUtils(sFileName, 0);
		
		String sLine = "";
		String sLine2 = "";
		String sMatch = "";
		String sMatchCompid = "slapd|nsperl553|perldap|Sun Java\\(TM\\) System Directory Server|Sun Java\\(TM\\) System Directory Suite|" +
				"Java Runtime Environment|Sun Java\\(TM\\) System Server Console|base|Sun Java\\(TM\\) System Server Basic Libraries|" +
				"Directory Server";
		
		System.out.println("[ProductRegistryCleaner][cleanRegistry] Looking for compid matching: " + sMatchCompid);
		
		
		int iStartElement = 0;
		int iEndElement = 0;
		String sLine3 = "";
		
		for(int i=0; i<ftlProdReg.getSize(); i++) {
			sLine = ftlProdReg.getStringAt(i);
			
			if(sLine.contains("<compid>")) {
					sMatch = sLine.substring(sLine.lastIndexOf('>') + 1);
				
					if(sMatch.matches(sMatchCompid)) {
						// Found a registry entry we need to verify. Look for its installation
						// location before the closing </compid>
						
						iStartElement = i;
						
						System.out.println(sMatch);
						
						for(int m=i; m<ftlProdReg.getSize(); m++) {
							sLine2 = ftlProdReg.getStringAt(m);
							
							if(sLine2.contains("<location>" + sLocation + "</location>")) {
								System.out.println("Found match for " + sMatch + ".  Location = " + sLocation);
								
								for(int n=m; n<ftlProdReg.getSize(); n++) {
									sLine3 = ftlProdReg.getStringAt(n);
									if(sLine3.contains("</compid>")) {
										iEndElement = n;
										break;
									} // end if(sLine3.contains(</compid>))
								} // end for(int n=m; n<ftlProdReg.getSize(); n++)
								
								if(iEndElement != 0) {
									System.out.println("Removing lines " + iStartElement + " to " + iEndElement);
									
									for(int o=iStartElement; o<=iEndElement; o++) {
										ftlProdReg.removeStringAt(iStartElement);
									} // end for(int o=iStartElement; o<=iEndElement; o++)
									
									// Reset and try again
									iStartElement = 0;
									iEndElement = 0;
								} // end if(iEndElement != 0)
								
								i--;
								break;
							} // end if(sLine2.contains("<location>" + sLocation + "</location>"))
							
							if(sLine2.contains("</compid>")) {
								i = m;
								break;
							} //end if(sLine2.contains("</compid>"))
							
						} // end for(int m=i; m<ftlProdReg.getSize(); m++)
					} // end if(sMatch.matches(sMatchCompid))
			} // end if(sLine.contains("<compid>"))
			
		} // end for(int i=0; i<ftlProdReg.getSize(); i++)
		
		ftlProdReg.listToFileWithLineEnding(sFileName, '\n');
		
	} // end private static void cleanRegistry()

	public void uninstall(UninstallerProxy up) {
	} // end public void uninstall(UninstallerProxy)
  
	public final String getInstallStatusMessage() {
		return (INSTALL_MESSAGE);
	} // end public final String getInstallStatusMessage()

	public final String getUninstallStatusMessage() {
		return (UNINSTALL_MESSAGE);
	} // end public final String getUninstallStatusMessage()
	
}
