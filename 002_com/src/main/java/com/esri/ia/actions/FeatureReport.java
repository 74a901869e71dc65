package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds $Z_FEATURE_LIST$ for the install summary. It holds the long names of the chosen features,
 * joined by commas.
 */
public class FeatureReport extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("DETERMINING_SELECTED_FEATURES...");
    private static final String UNINSTALL_MESSAGE = "";

    /**
     * Filled in step with vLongName by mapFeatureNames, so the short name at index i belongs to
     * the long name at index i in the other list.
     */
    private final List<String> vShortName = new ArrayList<String>(100);   // Short name of each feature
    private final List<String> vLongName = new ArrayList<String>(100);    // Long name of each feature

	public final void install(InstallerProxy ip)
	{
		System.out.println("[FeatureReport][install] Start Feature Report");
		
		// Check if user chose not to install any features
		if ("0".equals(ip.substitute("$CHOSEN_INSTALL_BUNDLE_NUM$")))
		{
			ip.setVariable("$Z_FEATURE_LIST$", "");
			return;
		}

		mapFeatureNames();                                    // Map short and long names for features

		StringBuilder sLongFeatureList = new StringBuilder(512);  // The list of selected features for the report summary
		List<String> vInstalledFeatures = new ArrayList<String>(20);   // List of installed features 

		System.out.println("[FeatureReport][install] Variable info for FeatureReport:");
		System.out.println("[FeatureReport][install] $CHOSEN_INSTALL_BUNDLE_LIST$ = " + ip.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$"));
		System.out.println("[FeatureReport][install] $CHOSEN_INSTALL_BUNDLE_NUM$ = " + ip.substitute("$CHOSEN_INSTALL_BUNDLE_NUM$"));

		// Only the exact text "1" takes the single path, and there the bundle list is used whole.
		// Any other count, empty included, is split on commas.
		if ("1".equals(ip.substitute("$CHOSEN_INSTALL_BUNDLE_NUM$")))
		{
			// Single feature selected
			vInstalledFeatures.add(ip.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$"));
		}
		else
		{
			// Multiple features selected
			vInstalledFeatures = unpackList(ip.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$"));
		}

        System.out.println("[FeatureReport][install] vInstalledFeatures.size() = " + vInstalledFeatures.size());
		
		int index = -1;

		for(int i = 0; i < vInstalledFeatures.size(); i++)
		{
            System.out.println("[FeatureReport][install] vInstalledFeatures.elementAt(i) = " + vInstalledFeatures.get(i));
			
			// Lookup is an exact, case-sensitive match. When a short name appears more than once,
			// indexOf returns its first entry.
			index = vShortName.indexOf(vInstalledFeatures.get(i));
			
			// Chosen features with no entry in the map are left out of the report.
			if (index != -1)
			{
				sLongFeatureList.append(vLongName.get(index));
				sLongFeatureList.append(',');
			}

            System.out.println("[FeatureReport][install] sLongFeatureList = " + sLongFeatureList);
		}

		// Empty here means that none of the chosen features had a known short name.
		if (sLongFeatureList.length() == 0)
		{
			ip.setVariable("$Z_FEATURE_LIST$", "Error Creating Feature List.");
		}
		else
		{
			// Remove the last comma
			ip.setVariable("$Z_FEATURE_LIST$", sLongFeatureList.substring(0, sLongFeatureList.length() - 1));
		}
		
		System.out.println("[FeatureReport][install] $Z_FEATURE_LIST$ = " + ip.substitute("$Z_FEATURE_LIST$"));
	}

	// -------------------------------------------------------------------------
	// mapFeatureNames
	// Map the short and long name of each feature
	//
	private void mapFeatureNames()
	{
		// These two lists correspond such that the short name at a given index
		// in the first list is represented by the long name at the same index
		// in the second list.
		// This makes it convenient for searching for a given short 
		// feature name, and then finding its long feature name from 
		// the corresponding index in the second list.
		vShortName.add("ArcRead");		
		vLongName.add("ArcReader");
		vShortName.add("Docs");
		vLongName.add("Documentation");
		vShortName.add("Tutorial");
		vLongName.add("Tutorial Data");
		vShortName.add("MgrApps");
		vLongName.add("Map Creation and Administration");
		vShortName.add("Author");
		vLongName.add("Author");
		vShortName.add("Designer");	
		vLongName.add("Designer");
		vShortName.add("Admin");		
		vLongName.add("Administrator");
		vShortName.add("ServiceAdm");	
		vLongName.add("Service Administrator");
		vShortName.add("ServComp");		
		vLongName.add("Server Components");
		vShortName.add("SpatSrvr");		
		vLongName.add("Spatial Server");
		vShortName.add("AppSrvr");
		vLongName.add("Application Server");
		vShortName.add("ConnServ");		
		vLongName.add("Servlet Connector");
		vShortName.add("Monitor");		
		vLongName.add("ArcSDE Services Monitor");
		vShortName.add("Metadata");		
		vLongName.add("Metadata Solutions");		
		vShortName.add("Gazetteer"); 	
		vLongName.add("Gazetteer");
		vShortName.add("ZConn");		
		vLongName.add("Z39.50 Connector");
		vShortName.add("OAIClient");		
		vLongName.add("OAI-PMH Client");
		vShortName.add("OAIConn");		
		vLongName.add("OAI-PMH Connector");
		vShortName.add("CSWConn");		
		vLongName.add("CS-W Connector");
		vShortName.add("OGCInterop");		
		vLongName.add("OGC Interoperability");
		vShortName.add("WMSConn");		
		vLongName.add("WMS Connector");
		vShortName.add("WFSConn");		
		vLongName.add("WFS Connector");
		vShortName.add("DevSoln");		
		vLongName.add("Developer Solutions");
		vShortName.add("ConnCF");
		vLongName.add("ColdFusion Connector");
		vShortName.add("Help");
		vLongName.add("Help");
		vShortName.add("Samples");		
		vLongName.add("Samples");
		vShortName.add("SmpCF");
		vLongName.add("ColdFusion Applications");
		vShortName.add("SmpHTML");
		vLongName.add("HTML and Java Viewers");
		vShortName.add("Tutorial");
		vLongName.add("Tutorial Data");
		// ArcGIS Server
		vShortName.add("SrvJADF");	
		vLongName.add("Application Developer Framework");
		vShortName.add("IMSJADF"); // ArcIMS Java ADF
		vLongName.add("ArcIMS Application Developer Framework");
		vShortName.add("DevDoc");	
		vLongName.add("Developer Documentation");
		vShortName.add("IMSManager");
		vLongName.add("ArcIMS Web Manager for the Java Platform");
		vShortName.add("IMSJavaConn");
		vLongName.add("Java Connector");
		vShortName.add("SrvParent");
		vLongName.add("GIS Server and Web Applications");
		vShortName.add("SOM");	
		vLongName.add("Server Object Manager");
		vShortName.add("SOC");	
		vLongName.add("Server Object Container");
		// ArcGIS Server
		vShortName.add("PythonSrvr");
		vLongName.add("Python");
		vShortName.add("SrvJADF");
		vLongName.add("Application Developer Framework");
		vShortName.add("DevDoc");
		vLongName.add("Developer Documentation");
		// ArcGIS Engine Developer Kit (ArcObjects SDK)
		vShortName.add("AOSDKCPP");
		vLongName.add("Developer Kit");
		vShortName.add("AOSDKCPPDoc");
		vLongName.add("Documentation");
		vShortName.add("AOSDKCPPSamples");
		vLongName.add("Samples");
		// ArcObjects SDK for Java
		vShortName.add("AOSDKJava");
		vLongName.add("Developer Kit");
		vShortName.add("AOSDKJavaDoc");
		vLongName.add("Documentation");
		vShortName.add("AOSDKJavaSmp");
		vLongName.add("Samples");
		vShortName.add("AOSDKJavaTools");
		vLongName.add("Tools");
		vShortName.add("AOSDKJavaEclipse");
		vLongName.add("Eclipse Integration");
		vShortName.add("DevDoc");
		vLongName.add("Developer Documentation");
		// This short name contains a space. Splitting is on commas only, so the space survives and
		// must match the bundle name exactly.
		vShortName.add("Engine RT");
		vLongName.add("ArcGIS Engine");
		vShortName.add("JavaRT");
		vLongName.add("Java");
		vShortName.add("PythonEng");
		vLongName.add("Python");
		vShortName.add("MOLECore");
		vLongName.add("ArcGIS Military Overlay Editor");
		vShortName.add("MACore");
		vLongName.add("ArcGIS Military Analyst");
	}


	// -------------------------------------------------------------------------
	// unpackList
	// Breaks the comma-separated list of installed features back into a list
	// (Only useful if there is more than one feature selected to install)
	// 
	public final List<String> unpackList(String sList)
	{
		int iIndexEnd = 0;
		int iIndexStart = 0;

		// Nothing is trimmed, so "Docs, Help" yields " Help", which matches no short name. A null
		// list throws NullPointerException.
		List<String> vUnpackedList = new ArrayList<String>(100);

		// "Docs,Help" gives [Docs, Help] and "a,,b" gives [a, "", b]. A trailing comma adds no
		// empty last entry, and an empty string gives an empty list.
		while (iIndexStart < sList.length()) 
		{
			iIndexEnd = sList.indexOf(",", iIndexStart);

			// No ','s left
			if (iIndexEnd == -1)
			{
				vUnpackedList.add(sList.substring(iIndexStart, sList.length()));
				iIndexStart = sList.length();
			}
			else
			{
				vUnpackedList.add(sList.substring(iIndexStart, iIndexEnd));
				iIndexStart = iIndexEnd + 1;
			}
		}

		return vUnpackedList;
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
}
