/*
 * Runs a Thinlet wizard that collects a template choice, GIS server credentials and per-template
 * options, then writes them as key=value lines to _temp_agsant.properties in the working
 * directory. The first dialog starts a background connection that stores the server's
 * configuration infos in the shared SOCollection. Later steps read SOCollection to check for
 * needed server objects, fill choice lists and scan map layers. Dialogs are numbered XML files
 * loaded on demand, and currentStep indexes one of two step sequences, chosen by whether the Web
 * Service Catalog template was picked. For that template, LocalSOList entries carry selection and
 * capability flags edited in the UI and read back by finish.
 */
package com.esri.arcgis.util.adf;

import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapServer;
import com.esri.arcgis.carto.IMapServerObjects;
import com.esri.arcgis.carto.IMapServerObjectsProxy;
import com.esri.arcgis.carto.IMapServerProxy;
import com.esri.arcgis.networkanalyst.INALayerProxy;
import com.esri.arcgis.server.IEnumServerObjectConfiguration;
import com.esri.arcgis.server.IEnumServerObjectConfigurationInfo;
import com.esri.arcgis.server.IEnumServerObjectConfigurationInfoProxy;
import com.esri.arcgis.server.IEnumServerObjectConfigurationProxy;
import com.esri.arcgis.server.IEnumServerObjectExtensionType;
import com.esri.arcgis.server.IEnumServerObjectExtensionTypeProxy;
import com.esri.arcgis.server.IServerConnection;
import com.esri.arcgis.server.IServerContext;
import com.esri.arcgis.server.IServerObjectAdmin;
import com.esri.arcgis.server.IServerObjectAdmin2;
import com.esri.arcgis.server.IServerObjectAdmin2Proxy;
import com.esri.arcgis.server.IServerObjectAdminProxy;
import com.esri.arcgis.server.IServerObjectConfiguration2;
import com.esri.arcgis.server.IServerObjectConfiguration2Proxy;
import com.esri.arcgis.server.IServerObjectConfigurationInfo;
import com.esri.arcgis.server.IServerObjectConfigurationProxy;
import com.esri.arcgis.server.IServerObjectExtensionType;
import com.esri.arcgis.server.IServerObjectExtensionTypeProxy;
import com.esri.arcgis.server.IServerObjectManager;
import com.esri.arcgis.server.ServerConnection;
import com.esri.arcgis.system.ServerInitializer;
import com.esri.arcgis.util.security.Cryptographer;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

public class ADFTemplates extends Thinlet {
	/**
	 * Slot n holds the parsed dialogName+n+fileType, so slot 4 is "ADFTemplatesDialog4.xml"; slots
	 * are filled on demand by nextDialog.
	 */
	static Object[] dialogs = new Object[7];
	/**
	 * Dialog numbers for each step of the map-template path, indexed by currentStep; nextDialog
	 * reads entry currentStep+1, so it needs currentStep below length-1.
	 */
	final int[] MapTemplateDialogs = new int[] { 0, 1, 2, 3 };
	/**
	 * The Web Service Catalog path puts dialogs 4, 5 and 6 between the main dialog and dialogs 2
	 * and 3, which it shares with the map path.
	 */
	final int[] WebServiceTemplateDialogs = new int[] { 0, 4, 5, 6, 2, 3 };
	/**
	 * These template names are compared with the "name" property of the item selected in
	 * cmbTemplate.
	 */
	final String MapViewerTemplate = "MapViewer";
	final String WebServiceCatalog = "WebServiceCatalog";
	final String ThematicTemplate = "Thematic";
	final String GeocodeTemplate = "Geocoding";
	final String ClosestFacilityTemplate = "ClosestFacility";
	final String RoutingTemplate = "Routing";
	final String TimeWindowRoutingTemplate = "TimeWindowRouting";
	/**
	 * MapList and SO2List are component names looked up with find, not lists held in this class.
	 */
	final String MapList = "MapList";
	final String SO2List = "SO2List";
	/**
	 * Position in the current step sequence; finish switches on it to decide which options are
	 * written.
	 */
	int currentStep = 0;
	boolean webServiceTemplate = false;
	/**
	 * Set after a Yes in the overwrite prompt, so the rerun of startFromMainDialog skips the
	 * existence check.
	 */
	boolean overwriteApplication = false;
	/**
	 * overview and locator decide whether the second list is shown and whether writeResource adds
	 * ovmap or locator keys read from SO2List.
	 */
	boolean overview = false;
	boolean locator = false;
	Object errorDialog;
	Object yesnoDialog;
	int lastNode = -1;
	final static String dialogName = "ADFTemplatesDialog";
	final static String fileType = ".xml";
	final String extensionSep = "_";
	/**
	 * Set by ConnectThread; fillLocalSOListExtension and hasNALayer use it after the connection
	 * succeeds.
	 */
	IServerConnection m_con = null;
	/**
	 * Shared enumeration filled by ConnectThread; every reader calls reset() before walking it, so
	 * the readers can run in any order. It is null before a successful connection and is cleared
	 * again once startFromMainDialog has used it.
	 */
	IEnumServerObjectConfigurationInfo SOCollection = null;
	/**
	 * Built only for the Web Service Catalog template; an entry's array index is stored as the
	 * name of its checkbox and table cell, so reordering the array requires rebuilding those
	 * components.
	 */
	LocalSO[] LocalSOList = null;
	static Image icon;
	/**
	 * Order matches the constants below, and a prefix plus Server gives the type name, e.g.
	 * ServerType[MAPSERVER]+"Server" is "MapServer".
	 */
	final String[] ServerType = new String[] { "Geocode", "Geodata", "Globe",
			"Map" };
	final String Server = "Server";
	final int GEOCODESERVER = 0;
	final int GEODATASERVER = 1;
	final int GLOBESERVER = 2;
	final int MAPSERVER = 3;
	/**
	 * One row per server type; position j lines up with LocalSO.caps[j] and the checkbox "cap"+j,
	 * so a Geocode entry never uses caps[2].
	 */
	final String[][] capStrs = new String[][] {
			{ "Geocode", "ReverseGeocode" },
			{ "Query", "Extraction", "Replication" },
			{ "Globe", "Animation", "Query" }, { "Map", "Data", "Query" } };

	/**
	 * Builds no dialog; only the String constructor loads the main screen.
	 */
	public ADFTemplates() {
	}

	/**
	 * Parses the main dialog into slot 0 and loads the icon into the static field that main hands
	 * to the window; a failure is printed and leaves the window without that dialog.
	 */
	public ADFTemplates(String mainDialog) {
		try {
			dialogs[0] = parse(mainDialog);
			add(dialogs[0]);
			setColors(0xEEEECC, 0x000000, 0xFFFFFF, 0x999966, 0xB0B096,
					0xEDEDCB, 0xCCCC99, 0xCC6600, 0xFFCC66);

			icon = getIcon("classify.gif");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		// The constructor runs as an argument here, so icon is assigned before setIconImage reads
		// it.
		FrameLauncher window = new FrameLauncher("Create a Web Application from a Template", new ADFTemplates(dialogName+0+fileType), 400, 400);
		window.setIconImage(icon);
	}

	/**
	 * Adds one entry for every extension type of every Map, Geocode, Geodata or Globe
	 * configuration, flagged as an extension, with all capabilities off. Any exception ends the
	 * scan and keeps the entries added so far.
	 */
	private void fillLocalSOListExtension(ArrayList localSOList) {
		try {
			IServerObjectAdmin soa = new IServerObjectAdminProxy(
					m_con.getServerObjectAdmin());
			// The second interface is needed for getExtensionTypes, which is looked up by each
			// configuration's type name.
			IServerObjectAdmin2 soa2 = new IServerObjectAdmin2Proxy(soa);

			IEnumServerObjectConfiguration enumConfigs = new IEnumServerObjectConfigurationProxy(
					soa.getConfigurations());
			for (int i = 0; i < enumConfigs.getCount(); i++) {
				IServerObjectConfigurationProxy config = new IServerObjectConfigurationProxy(
						enumConfigs.next());
				IServerObjectConfiguration2 config2 = new IServerObjectConfiguration2Proxy(
						config);
				String name = config2.getName();
				String typeName = config2.getTypeName();

				IEnumServerObjectExtensionType enumExtType = new IEnumServerObjectExtensionTypeProxy(
						soa2.getExtensionTypes(typeName));
				if (enumExtType != null) {
					for (int j = 0; j < enumExtType.getCount(); j++) {
						IServerObjectExtensionType extType = new IServerObjectExtensionTypeProxy(
								enumExtType.next());

						// add LocalSO
						LocalSO localSO = null;
						String keyServer = Server;
						if (typeName.equals(ServerType[MAPSERVER] + keyServer))
							localSO = new LocalSO(name, MAPSERVER);
						else if (typeName.equals(ServerType[GEOCODESERVER]
								+ keyServer))
							localSO = new LocalSO(name, GEOCODESERVER);
						else if (typeName.equals(ServerType[GEODATASERVER]
								+ keyServer))
							localSO = new LocalSO(name, GEODATASERVER);
						else if (typeName.equals(ServerType[GLOBESERVER]
								+ keyServer))
							localSO = new LocalSO(name, GLOBESERVER);
						else
							continue;// other server types have no entry

						// Extension entries keep all caps false; getCapability shows them the
						// CapList4SOE panel, and checkNoneCap does not require a capability for
						// them.
						localSO.extension = true;
						localSO.extensionType = extType.getName();

						localSOList.add(localSO);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Exits with status -1, unlike the 0 used by finish after a written file.
	 */
	public void closeDialog() {
		System.exit(-1);
	}

	/**
	 * The connection runs on a separate thread, so this handler returns while the status dialog is
	 * shown.
	 */
	public void checkConnect() {
		// Fields but the password are trimmed, so input made only of spaces counts as missing.
		String gisserver = getString(find("txtServer"), "text").trim();
		String domain = getString(find("txtDomain"), "text").trim();
		String username = getString(find("txtUsername"), "text").trim();
		String password = getString(find("txtPassword"), "text");
		// Check input, stopping at the first missing field
		if (checkMissingInput("Gis Server", gisserver)
				&& checkMissingInput("Domain", domain)
				&& checkMissingInput("Username", username)
				&& checkMissingInput("Password", password))// input is OK
		{
			new ConnectThread(gisserver, domain, username, password).start();
		}
	}

	/**
	 * Returns true for a non-empty value; otherwise it shows an error naming the field, e.g. key
	 * "Domain" gives "Please enter information for: \n[ Domain ]\n". Callers chain calls with &&,
	 * so only the first missing field is reported.
	 */
	private boolean checkMissingInput(String key, String value) {
		boolean flag = true;
		String msg = "";
		if (value.length() == 0) {
			msg = "[ " + key + " ]" + "\n";
			flag = false;
		}

		if (!flag) {
			errorDialog = showDialog("errorDialog.xml",
					"Please enter information for: \n" + msg);
		}
		return flag;
	}

	/**
	 * Removes only the dialog whose reference is currently held in errorDialog.
	 */
	public void closeErrorDialog() {
		remove(errorDialog);
	}

	/**
	 * Parses a new copy of the dialog file on each call and adds it on top. The message goes into
	 * txtaInfo for files starting with "yesno" and into txtaError otherwise. The return value is
	 * null if parsing fails.
	 */
	private Object showDialog(String dialogKey, String message) {

		Object dialog = null;
		try {
			if (dialog == null) {
				dialog = parse(dialogKey);
			}
			add(dialog);
			if (message != null) {
				setString(find(dialogKey.startsWith("yesno") ? "txtaInfo" : "txtaError"), "text", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dialog;
	}

	
	/**
	 * Adds the status dialog without a message; ConnectThread removes it when the connection
	 * attempt ends.
	 */
	public Object showStatusDialog(String fileName) {
		Object tmpDialog = null;
		try {

			if (tmpDialog == null) {
				tmpDialog = parse(fileName);
			}
			add(tmpDialog);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return tmpDialog;
	}

	/**
	 * Parses the next dialog afresh and hides the current one instead of removing it, so
	 * backDialog can show it again with the user's entries and fields such as txtServer stay
	 * findable for writeBasicInfo. currentStep advances even when parsing fails.
	 */
	public void nextDialog() {
		int cur = -1;
		int next = -1;
		if (webServiceTemplate) {
			cur = WebServiceTemplateDialogs[currentStep];
			next = WebServiceTemplateDialogs[currentStep + 1];
		} else {
			cur = MapTemplateDialogs[currentStep];
			next = MapTemplateDialogs[currentStep + 1];
		}
		try {
			dialogs[next] = parse(dialogName + next + fileType);
			add(dialogs[next]);
			setVisible(dialogs[cur], false);
			// On the catalog path dialog 5 is reached from step 1, and its capability table lists
			// the entries checked in dialog 4.
			if (webServiceTemplate && next == 5) {// WebServiceTemplate-Next

				fillCapabilitywSO(find("CapTable"));
			}
		} catch (Exception e) {
			System.out.println("nextDialog, currentdialog=" + cur + ",  "
					+ e.getMessage());
		}
		currentStep++;
	}

	/**
	 * Adds one row per selected entry. The first cell's name holds the entry's index in
	 * LocalSOList, which setCapability and getCapability parse back, and extensions are labelled
	 * name_extensionType.
	 */
	private void fillCapabilitywSO(Object capTable) {
		int size = LocalSOList.length;
		for (int i = 0; i < size; i++) {
			LocalSO so = LocalSOList[i];
			if (so.selected) {
				Object row = create("row");

				Object cell1 = create("cell");
				String name = so.name;
				name = so.extension ? name + extensionSep + so.extensionType
						: name;

				setString(cell1, "text", name);
				setString(cell1, "name", String.valueOf(i));// record index of the server object

				Object cell2 = create("cell");
				setString(cell2, "text", ServerType[so.type]);

				add(row, cell1);
				add(row, cell2);

				add(capTable, row);
			}
		}
	}

	/**
	 * item is one of the checkboxes cap0 to cap2, and its selected state is copied into caps of
	 * the entry whose index is stored in the chosen row's first cell; other item names change
	 * nothing.
	 */
	public void setCapability(Object list, Object item) {
		Object chosenItem = getSelectedItem(list);
		if (chosenItem == null) {
			errorDialog = showDialog("errorDialog.xml",
					"Please select a Server Object before setting the capabilities.");
			return;
		}
		String soID = getString(getItem(chosenItem, 0), "name");
		String itemName = getString(item, "name");

		try {
			int index = Integer.parseInt(soID);
			LocalSO so = LocalSOList[index];

			if (itemName.equals("cap0"))
				so.caps[0] = getBoolean(item, "selected");
			else if (itemName.equals("cap1"))
				so.caps[1] = getBoolean(item, "selected");
			else if (itemName.equals("cap2"))
				so.caps[2] = getBoolean(item, "selected");
		} catch (Exception e) {
			System.out.println("setCapability    " + e.getMessage());
		}
	}

	/**
	 * For a plain entry, hides all three capability checkboxes and then shows one per capability
	 * string with its stored state. A Geocode entry, for example, shows "Geocode" and
	 * "ReverseGeocode" and leaves cap2 hidden. Afterwards only the panel named after the type plus
	 * "Cap", such as "MapCap", stays visible.
	 */
	public void getCapability(Object list) {
		Object chosenItem = getSelectedItem(list);
		if (chosenItem == null)
			return;
		try {
			String SOName = getString(getItem(chosenItem, 0), "name");
			int index = Integer.parseInt(SOName);
			LocalSO so = LocalSOList[index];

			if (so.extension) {
				Object cmp2 = find("CapList4SOE");
				setVisible(cmp2, true);
				Object cmp = find("CapList");
				setVisible(cmp, false);

			} else {
				Object cmp = find("CapList4SOE");
				setVisible(cmp, false);

				cmp = find("CapList");
				setVisible(cmp, true);
				Object[] capNodes = new Object[3];
				String ncaps = "cap";
				for (int i = 0; i < capNodes.length; i++)
					capNodes[i] = find(cmp, ncaps + i);
				int type = so.type;

				for (int i = 0; i < capNodes.length; i++)
					setVisible(capNodes[i], false);

				for (int i = 0; i < capStrs[type].length; i++) {
					setString(capNodes[i], "text", capStrs[type][i]);
					setVisible(capNodes[i], true);
					setBoolean(capNodes[i], "selected", so.caps[i]);
				}

				// set cap node
				String suffix = "Cap";
				for (int i = 0; i < ServerType.length; i++)
					setVisible(find(ServerType[i] + suffix), false);
				setVisible(find(ServerType[type] + suffix), true);

			}

		} catch (Exception e) {
			System.out.println("getCapability    " + e.getMessage());
		}
	}

	/**
	 * Shows the previous dialog and removes the current one, which nextDialog will parse again.
	 * Reaching step 0 calls reset, which clears the server data and disables d0next, so the user
	 * must connect again.
	 */
	public void backDialog() {
		int cur = -1;
		int pre = -1;
		if (webServiceTemplate) {
			cur = WebServiceTemplateDialogs[currentStep];
			pre = WebServiceTemplateDialogs[currentStep - 1];
		} else {
			cur = MapTemplateDialogs[currentStep];
			pre = MapTemplateDialogs[currentStep - 1];
		}
		try {
			setVisible(dialogs[pre], true);
			remove(dialogs[cur]);
		} catch (Exception e) {
			System.out.println("fail to remove dailog[" + cur + "] "
					+ e.getMessage());
		}
		currentStep--;
		if (currentStep == 0)
			reset();
	}

	/**
	 * Returns true and opens the yes/no prompt when the directory exists; overWriteApplication
	 * handles the answer.
	 */
	private boolean isApplicationNameExist(String appName) {
		boolean flag = true;

		if (directoryCheck(appName)) {
			yesnoDialog = showDialog("yesnoDialog.xml",
					"Application with this name already exist.\nDo you want to overwrite? ");
		} else
			flag = false;

		return flag;
	}

	/**
	 * Yes sets the overwrite flag and reruns the start step; any command closes the prompt.
	 */
	public void overWriteApplication(String command) {
		if (command.equals("Yes")) // overwrite
		{
			overwriteApplication = true;
			startFromMainDialog();
		} else if (command.equals("No")) // cancel
		{
			overwriteApplication = false;
		}
		remove(yesnoDialog);
	}

	public void clickedButton(String name) {
		// Drops the three-character prefix, so "btnYes" becomes "Yes".
		overWriteApplication(name.substring(3));// btnYes, btnNo
	}

	private boolean directoryCheck(String appName) {
		// If the applications.dir property is not set, getProperty returns null and the path
		// becomes "null/" plus the application name.
		String dir = System.getProperty("applications.dir") + "/" + appName;
		File file = new File(dir);
		return file.exists() && file.isDirectory();

	}

	public void startFromMainDialog() {
		boolean isThematic = false;
		boolean isRouting = false;
		boolean isClosestFacility = false;
		String appName = getString(find("txtApplicationName"), "text");
		String templateName;

		if (!checkMissingInput("Application Name", appName))
			return;
		if (!overwriteApplication && isApplicationNameExist(appName))
			return;

		// The template's "name" property, not its displayed text, selects the branch below.
		templateName = getString(getSelectedItem(find("cmbTemplate")), "name");
		try {
			if (templateName.equals(WebServiceCatalog)) {
				webServiceTemplate = true;// WebServiceTemplate-Choice

				nextDialog();// WebServiceTemplate-Next

				// collect local ServerObjectConfiguration Information
				ArrayList localSOList = new ArrayList();
				// Plain server objects are collected before extension entries, so they come first
				// until the user sorts.
				fillLocalSOList(localSOList);

				fillLocalSOListExtension(localSOList);

				LocalSOList = new LocalSO[localSOList.size()];
				for (int i = 0; i < localSOList.size(); i++)
					LocalSOList[i] = (LocalSO) localSOList.get(i);

				// fill display
				fillSO4WSC();
			} else {
				// a template tried before, whose check failed, leaves no flag behind
				overview = false;
				locator = false;
				// Flags per template: Thematic needs a non-pooled map and an overview list;
				// MapViewer an overview list; Geocoding a locator; ClosestFacility and Routing a
				// locator and a network layer; TimeWindowRouting only a network layer.
				if (templateName.equals(ThematicTemplate)) {
					isThematic = true;
					overview = true;
				} else if (templateName.equals(MapViewerTemplate)) {
					overview = true;
				} else if (templateName.equals(GeocodeTemplate)) {
					locator = true;
				} else if (templateName.equals(ClosestFacilityTemplate)) {
					isClosestFacility = true;
					locator = true;
				} else if (templateName.equals(RoutingTemplate)) {
					locator = true;
					isRouting = true;
				} else if (templateName.equals(TimeWindowRoutingTemplate)) {
					isRouting = true;
				}

				if (!hasDesiredSO(isThematic, locator))
					return;

				ArrayList mapList = null;
				// Network-analysis templates take their map choices from the layer scan; an empty
				// result stops here, since getSOwNALayer has already shown the error.
				if (isRouting || isClosestFacility) {
					mapList = getSOwNALayer(isRouting, isClosestFacility);
					if (mapList == null || mapList.size() == 0)
						return;
				}

				nextDialog();
				Object list2 = find(SO2List);
				// The second list is shown for overview or locator templates and is relabelled
				// "Locator" for the latter.
				if (overview || locator) {
					Object lbl = find("lbSO2");
					setVisible(lbl, true);
					setVisible(list2, true);
					if (locator)
						setString(lbl, "text", "Locator");
				}

				fillSOList(overview, isThematic, locator, isRouting,
						isClosestFacility, list2, mapList);
			}
			// Drops the shared collection once the lists are filled; a later return to the first
			// dialog requires a new connection.
			if (SOCollection != null)
				SOCollection = null;

		} catch (Exception e) {
			System.out.println("startFromMainDialog()   " + e.getMessage());
		}
	}

	/**
	 * hasGISSO starts true when no special server object is needed, so one MapServer is then
	 * enough. A thematic template also needs a non-pooled MapServer, and a locator template a
	 * GeocodeServer. The method returns at the first point where both flags hold. For example, a
	 * locator template on a server with MapServers but no GeocodeServer ends the loop with
	 * hasGISSO false and shows the error.
	 */
	private boolean hasDesiredSO(boolean isThematic, boolean isLocator) {
		boolean flag = true;

		boolean hasMapSO = false;
		boolean hasGISSO = false;
		if (!isThematic && !isLocator)
			hasGISSO = true;

		try {
			SOCollection.reset();
			int size = SOCollection.getCount();
			String mapSOname = ServerType[MAPSERVER] + Server;
			String locatorSOname = ServerType[GEOCODESERVER] + Server;
			for (int i = 0; i < size; i++) {
				IServerObjectConfigurationInfo soConfig = SOCollection.next();

				if (soConfig.getTypeName().equalsIgnoreCase(mapSOname)) {
					hasMapSO = true;
					if (isThematic && !soConfig.isPooled())
						hasGISSO = true;
				} else {
					if (isLocator
							&& soConfig.getTypeName().equalsIgnoreCase(
									locatorSOname))
						hasGISSO = true;
				}
				if (hasMapSO && hasGISSO)
					return flag;

			}
			flag = false;
			String msg = "No desired ServerObject available on this Server:"+"\n\n1. At least one " +mapSOname+ " ServerObject should be available";
			String Rmsg="\n2. At least one "+locatorSOname+" ServerObject for Template "+GeocodeTemplate+", "+ClosestFacilityTemplate+", "+RoutingTemplate +" and " + TimeWindowRoutingTemplate;
			String Tmsg = "\n3. At least one noon-pooled ServerObject for Template " + ThematicTemplate;
			msg = msg + Rmsg + Tmsg;
			errorDialog = showDialog("errorDialog.xml", msg);
		} catch (Exception e) {
			flag = false;
			System.out.println("hasDesiredSO" + e.getMessage());
		}
		return flag;
	}

	private void setVisible(Object cmp, boolean b) {
		setBoolean(cmp, "visible", b);
	}

	/**
	 * For network-analysis templates MapList gets the names from mapList, and MapServers are
	 * skipped in the loop. Otherwise each MapServer goes to MapList (only non-pooled ones for
	 * thematic) and also to SO2List when an overview is wanted. GeocodeServers go to SO2List
	 * whenever a locator is wanted.
	 */
	private void fillSOList(boolean isOverview, boolean isThematic,
			boolean isLocator, boolean isRouting, boolean isClosestFacility,
			Object SOList2, ArrayList mapList) {
		Object SOList1 = find(MapList);
		if (isRouting || isClosestFacility) {
			for (int i = 0; i < mapList.size(); i++) {
				Object obj1 = create("choice");
				setString(obj1, "text", (String) mapList.get(i));
				add(SOList1, obj1);
			}

		}
		try {
			SOCollection.reset();
			int size = SOCollection.getCount();
			for (int i = 0; i < size; i++) {
				IServerObjectConfigurationInfo soConfig = SOCollection.next();
				if (!isRouting && !isClosestFacility
						&& soConfig.getTypeName().equalsIgnoreCase(
								ServerType[MAPSERVER] + Server)) {

					if (isThematic) {// only nonpooled SO are allowed
						if (!soConfig.isPooled()) {
							Object obj1 = create("choice");
							setString(obj1, "text", soConfig.getName());
							add(SOList1, obj1);
						}
					} else {
						Object obj1 = create("choice");
						setString(obj1, "text", soConfig.getName());
						add(SOList1, obj1);
					}

					if (isOverview) {
						Object obj2 = create("choice");
						setString(obj2, "text", soConfig.getName());
						add(SOList2, obj2);
					}

				}
				if (isLocator
						&& soConfig.getTypeName().equalsIgnoreCase(
								ServerType[GEOCODESERVER] + Server)) {
					Object obj = create("choice");
					setString(obj, "text", soConfig.getName());
					add(SOList2, obj);
				}
			}
		} catch (Exception e) {
			System.out.println("fillSOList   " + e.getMessage());
		}
	}

	/**
	 * Builds one entry per Map, Geocode, Geodata or Globe configuration, matched by exact,
	 * case-sensitive type name. A MapServer starts with only "Map" enabled; the other types start
	 * with their first two capabilities on, e.g. a GeodataServer gets Query and Extraction but not
	 * Replication.
	 */
	private void fillLocalSOList(ArrayList localSOList) {
		try {
			SOCollection.reset();

			int size = SOCollection.getCount();
			for (int i = 0; i < size; i++) {
				IServerObjectConfigurationInfo soConfig = SOCollection.next();
				LocalSO localSO = null;
				String typeName = soConfig.getTypeName();
				String name = soConfig.getName();
				String keyServer = Server;

				if (typeName.equals(ServerType[MAPSERVER] + keyServer))
					localSO = new LocalSO(name, MAPSERVER, true, false, false);
				else if (typeName.equals(ServerType[GEOCODESERVER] + keyServer))
					localSO = new LocalSO(name, GEOCODESERVER, true, true, false);
				else if (typeName
						.equals(ServerType[GEODATASERVER] + keyServer))
					localSO = new LocalSO(name, GEODATASERVER, true, true, false);
				else if (typeName.equals(ServerType[GLOBESERVER] + keyServer))
					localSO = new LocalSO(name, GLOBESERVER, true, true, false);

				// other server types (e.g. geoprocessing) have no entry
				if (localSO != null)
					localSOList.add(localSO);
			}

		} catch (Exception e) {
			System.out.println("fillLocalSOList  " + e.getMessage());
		}
	}

	/**
	 * Fills the five-column WSCSOList grid: a header of Name and Type sort buttons, then per entry
	 * a checkbox, name label and type label separated by separators. Full-width labels and
	 * separators span all five columns. Each checkbox's name is its entry's index, and toggling it
	 * calls selectSO4WSC.
	 */
	private void fillSO4WSC() {
		Object SOList = find("WSCSOList");
		Object lblHelp = create("label");
		setInteger(lblHelp, "colspan", 5);
		setString(lblHelp, "text",
				"Select GIS resources to add to the Web Service Catalog");
		add(SOList, lblHelp);

		Object sep1 = create("separator");
		setInteger(sep1, "colspan", 5);
		add(SOList, sep1);

		Object blank1 = create("label");
		setString(blank1, "text", "   ");
		add(SOList, blank1);
		add(SOList, create("separator"));
		Object nameB = create("button");
		setString(nameB, "text", "Name");
		setMethod(nameB, "action", "sort(this.text)", SOList, this);
		add(SOList, nameB);
		add(SOList, create("separator"));
		Object typeB = create("button");
		setString(typeB, "text", "Type");
		setMethod(typeB, "action", "sort(this.text)", SOList, this);
		add(SOList, typeB);

		Object sep2 = create("separator");
		setInteger(sep2, "colspan", 5);
		add(SOList, sep2);

		try {
			int size = LocalSOList.length;
			for (int i = 0; i < size; i++) {
				LocalSO localSO = LocalSOList[i];
				Object cb = create("checkbox");
				setString(cb, "name", String.valueOf(i));
				setMethod(cb, "action", "selectSO4WSC(this.name,this.selected)",
						SOList, this);
				setBoolean(cb, "selected", localSO.selected);
				add(SOList, cb);
				add(SOList, create("separator"));

				Object SO = create("label");
				String name = localSO.name;
				name = localSO.extension ? name + extensionSep
						+ localSO.extensionType : name;

				setString(SO, "text", name);
				add(SOList, SO);
				add(SOList, create("separator"));

				Object type = create("label");
				setString(type, "text", ServerType[localSO.type]);
				add(SOList, type);

				Object sep = create("separator");
				setInteger(sep, "colspan", 5);
				add(SOList, sep);
			}
		} catch (Exception e) {
			System.out.println("fillSO4WSC  " + e.getMessage());
		}
	}

	/**
	 * Cluster servers can only be edited while "Yes" is chosen; addClusterInfo reads clusterYes
	 * separately.
	 */
	public void enableCluster(String command) {
		boolean enable = false;
		if (command.equals("Yes"))
			enable = true;
		setBoolean(find("txtAddServer"), "enabled", enable);
		setBoolean(find("lstServers"), "enabled", enable);
		setBoolean(find("btnAddServer"), "enabled", enable);
		setBoolean(find("btnDelServer"), "enabled", enable);
	}

	public void enableSecurity(String command) {
		boolean enable = false;
		if (command.equals("Yes"))
			enable = true;

		setBoolean(find("txtRole"), "enabled", enable);
		setBoolean(find("cmbAuthMethod"), "enabled", enable);
	}

	/**
	 * Ignores empty text (spaces are kept) and clears the field after adding the server to
	 * lstServers.
	 */
	public void addServer() {
		Object txtServer = find("txtAddServer");
		String serverName = getString(txtServer, "text");
		if (serverName.length() > 0) {
			Object item = create("item");
			setString(item, "text", serverName);
			Object servers = find("lstServers");
			add(servers, item);

			setString(txtServer, "text", "");
		}
	}

	public void deleteServer() {
		Object lstServers = find("lstServers");
		Object item = getSelectedItem(lstServers);
		remove(item);
	}

	public void disableWidget(Object node) {
		setBoolean(node, "enabled", false);
	}

	/**
	 * currentStep shows which option dialogs were reached, so only those are written. On the map
	 * path, step 2 adds cluster info and step 3 also security. On the catalog path, step 3 adds
	 * the message-format choice, step 4 cluster info and step 5 security, matching its sequence 4,
	 * 5, 6, 2, 3.
	 */
	public void finish() {
		boolean written = true;// a step with nothing to write still ends the run
		if (webServiceTemplate) {
			switch (currentStep) {// started from 0
			case 1: {
				written = finishWSC(false, false, false);

				break;
			}
			case 2: {

				written = finishWSC(false, false, false);
				break;
			}
			case 3: {
				written = finishWSC(true, false, false);

				break;
			}
			case 4: {
				written = finishWSC(true, true, false);
				break;
			}
			case 5: {
				written = finishWSC(true, true, true);
				break;
			}
			default:
				break;

			}

		} else {
			switch (currentStep) {
			case 1: {
				written = finish(false, false);

				break;
			}
			case 2: {
				written = finish(true, false);

				break;
			}
			case 3: {
				written = finish(true, true);

				break;
			}
			default:
				break;

			}

		}
		// Exit status 0 marks a finished run; closeDialog exits with -1. When the file could not be
		// written, the wizard stays open with the error.
		if (written)
			System.exit(0);
	}

	/**
	 * Creates or overwrites the properties file with the basic keys, the map keys and, when asked,
	 * the security keys. Any exception shows the error dialog and returns false.
	 */
	private boolean finish(boolean enableCluster, boolean enableSecurity) {

		try {

			String fileName = "_temp_agsant.properties";
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);

			writeBasicInfo(dos);
			writeResource(dos, enableCluster);

			if (enableSecurity)
				writeSecurity(dos);

			dos.close();
			fos.close();
			return true;
		} catch (Exception e) {
			System.out.println("FINISH   " + e.getMessage());
			errorDialog = showDialog("errorDialog.xml", "Could not write the properties.\n\n" + e.getMessage());
			return false;
		}
	}

	/**
	 * Reads the first dialog's fields again, which still exist because nextDialog only hides
	 * dialogs; the password is written only as Cryptographer output.
	 */
	private void writeBasicInfo(DataOutputStream dos) {
		String templateName, appName;
		String gisserver, domain, username, password;
		// pick up user input information
		templateName = getString(getSelectedItem(find("cmbTemplate")), "name")
				.trim();
		appName = getString(find("txtApplicationName"), "text").trim();
		gisserver = getString(find("txtServer"), "text").trim();
		domain = getString(find("txtDomain"), "text").trim();
		username = getString(find("txtUsername"), "text").trim();
		password = getString(find("txtPassword"), "text");

		try {
			// the password is stored encrypted
			Cryptographer crypt = new Cryptographer();
			String encryptPass = crypt.encrypt(password);

			// writing
			String suffix = "\n";
			// writeBytes keeps only the low byte of each char, so typed names go through
			// ADFRuntime.escape.
			dos.writeBytes(ADFRuntime.escape("application.name=" + appName + suffix));
			dos.writeBytes("template.name=" + templateName + suffix);
			dos.writeBytes("gisserver=" + gisserver + suffix);
			dos.writeBytes(ADFRuntime.escape("domain=" + domain + suffix));
			dos.writeBytes(ADFRuntime.escape("username=" + username + suffix));
			dos.writeBytes("password=" + encryptPass + suffix);
			dos.writeBytes("encrypted=true" + suffix);

		} catch (Exception e) {
			System.out.println("writeBasicInfo   " + e.getMessage());
		}
	}

	/**
	 * map is written for every map template, while ovmap and locator both take the SO2List text,
	 * depending on which flag the template set.
	 */
	private void writeResource(DataOutputStream dos, boolean cluster) {
		try {
			String map = getString(find(MapList), "text");
			dos.writeBytes("map=" + addClusterInfo(cluster, map) + "\n");

			if (overview) {
				map = getString(find(SO2List), "text");
				String map2 = addClusterInfo(cluster, map);
				dos.writeBytes("ovmap=" + map2 + "\n");
			}
			if (locator) {
				String locator = getString(find(SO2List), "text");
				String locator2 = addClusterInfo(cluster, locator);
				dos.writeBytes("locator=" + locator2 + "\n");
			}
		} catch (Exception e) {
			System.out.println("writeResource  " + e.getMessage());
		}
	}

	/**
	 * Builds policy:name@host plus one |name@server per listed cluster server. With no cluster,
	 * soName "World" and host "gis1" give "none:World@gis1". With cluster on, servers a and b, and
	 * failover off, they give "round-robin:World@gis1|World@a|World@b". An empty server list keeps
	 * the "none" form.
	 */
	private String addClusterInfo(boolean cluster, String soName) {

		String value, host, policy, sep1, sep2;
		String loadBalance = "none";
		String roundRobin = "round-robin";
		String failover = "failover";
		sep1 = ":";
		sep2 = "@";
		host = getString(find("txtServer"), "text").trim();
		value = loadBalance + sep1 + soName + sep2 + host;

		if (cluster && getBoolean(find("clusterYes"), "selected")) {
			if (getCount(find("lstServers")) > 0) {
				policy = roundRobin;
				if (getBoolean(find("failover"), "selected"))
					policy = failover;
				value = policy + sep1 + soName + sep2 + host;
				Object lstServers = find("lstServers");
				int size = getCount(lstServers);
				for (int i = 0; i < size; i++) {
					Object item = getItem(lstServers, i);
					String serverE = getString(item, "text");
					value += "|" + soName + sep2 + serverE;
				}
			}
		}
		return value;
	}

	/**
	 * Writes role.name and auth.method only when securityYes is selected and the trimmed role is
	 * non-empty.
	 */
	private void writeSecurity(DataOutputStream dos) {
		if (getBoolean(find("securityYes"), "selected")) {
			String authMethod, roleName;
			roleName = getString(find("txtRole"), "text").trim();
			authMethod = getString(getSelectedItem(find("cmbAuthMethod")),
					"name").trim();

			if (roleName.length() > 0) {
				try {
					dos.writeBytes(ADFRuntime.escape("role.name=" + roleName + "\n"));
					dos.writeBytes("auth.method=" + authMethod + "\n");

				} catch (Exception e) {
					System.out.println("writeSecurity   " + e.getMessage());
				}
			}
		}

	}

	/**
	 * Defaults to "soap|binary". When the list is read, a single checked format narrows the value,
	 * and both checked keep the default. checkMessageFormat stops the case where neither is
	 * checked before this point.
	 */
	private void writeMessageFormat(boolean fromMessageFormatList,
			DataOutputStream dos) {
		String format = "soap|binary";// all
		if (fromMessageFormatList) {
			Object msgNode1 = find("MessageFormatSOAP");
			Object msgNode2 = find("MessageFormatBinary");
			boolean selectSoap = getBoolean(msgNode1, "selected");
			boolean selectBinary = getBoolean(msgNode2, "selected");
			if (selectSoap && !selectBinary)
				format = "soap";
			else if (!selectSoap && selectBinary)
				format = "binary";
		}

		try {
			dos.writeBytes("messageformat=" + format + "\n");
		} catch (Exception e) {
			System.out.println("writeMessageFormat   " + e.getMessage());
		}
	}

	/**
	 * For each of the two extension types, gathers the selected extension entries of that type
	 * (case-insensitive). It writes type.resource and type.service lines even when empty, e.g.
	 * "NAServer.resource=". Each entry also appends its tag to endpoints with a trailing
	 * separator. For entry "Route" of type NAServer with no cluster, this gives resource
	 * "none:Route@h", service "Route@RouteNAServer" and endpoint "RouteNAServer,".
	 */
	private void writeResourceExtensionWSC(DataOutputStream dos,
			boolean cluster, StringBuffer endpoints, char separator) {
		if (LocalSOList == null)
			return;

		int size = 2;
		String[] extTypes = new String[] { "SmartClientExtension", "NAServer" };
		for (int j = 0; j < size; j++) {
			StringBuffer buf_resource = new StringBuffer();
			StringBuffer buf_service = new StringBuffer();
			String extType = extTypes[j];
			for (int i = 0; i < LocalSOList.length; i++) {
				LocalSO soConfig = LocalSOList[i];
				if (soConfig.selected && soConfig.extension
						&& soConfig.extensionType.equalsIgnoreCase(extType)) {
					String name = soConfig.name;
					String resource = addClusterInfo(cluster, name)
							+ separator;
					String refTag = name + extType + separator;
					String service = name + "@" + refTag;
					buf_resource.append(resource);
					buf_service.append(service);
					endpoints.append(refTag);

				}
			}
			// Each item is appended with a trailing separator, so only the last one has to be
			// stripped.
			if (buf_resource.length() > 0
					&& buf_resource.charAt((buf_resource.length() - 1)) == separator)
				buf_resource.deleteCharAt(buf_resource.length() - 1);

			if (buf_service.length() > 0
					&& buf_service.charAt(buf_service.length() - 1) == separator)
				buf_service.deleteCharAt(buf_service.length() - 1);

			try {
				dos.writeBytes(extType + ".resource=" + buf_resource + "\n");
				dos.writeBytes(extType + ".service=" + buf_service + "\n");
			} catch (Exception e) {
				System.out.print("writeResourceExtensionWSC   " + e.getMessage()
						+ "\n" + e.toString());
			}

		}
	}

	/**
	 * Groups selected plain entries by server type. Each entry adds its resource, its service
	 * name@tag and its capabilities@tag, and appends its tag to endpoints. All twelve lines are
	 * always written, in geocode, geodata, globe, map order. For example, Map entry "World" with
	 * Map and Query enabled adds "Map|Query@WorldMapService," to map.capability before trimming.
	 */
	private void writeResourceWSC(DataOutputStream dos, boolean cluster,
			StringBuffer endpoints, char separator) {
		if (LocalSOList == null)
			return;

		String keyResource = ".resource";
		String keyService = ".service";
		String keyCapability = ".capability";

		String[] resources = new String[] { "geocode" + keyResource,
				"geodata" + keyResource, "globe" + keyResource,
				"map" + keyResource };
		String[] services = new String[] { "geocode" + keyService,
				"geodata" + keyService, "globe" + keyService,
				"map" + keyService };
		String[] capabilities = new String[] { "geocode" + keyCapability,
				"geodata" + keyCapability, "globe" + keyCapability,
				"map" + keyCapability };
		String[] refStr = new String[] { "GeocodeService", "GeodataService",
				"GlobeService", "MapService" };

		int size = 4;
		StringBuffer[] resourceBuf = new StringBuffer[] { new StringBuffer(),
				new StringBuffer(), new StringBuffer(), new StringBuffer() };
		StringBuffer[] serviceBuf = new StringBuffer[] { new StringBuffer(),
				new StringBuffer(), new StringBuffer(), new StringBuffer() };
		StringBuffer[] capBuf = new StringBuffer[] { new StringBuffer(),
				new StringBuffer(), new StringBuffer(), new StringBuffer() };

		try {
			for (int i = 0; i < LocalSOList.length; i++) {
				LocalSO soConfig = LocalSOList[i];
				if(!soConfig.selected||soConfig.extension) continue;
				
				int type = soConfig.type;
				String resource = addClusterInfo(cluster, soConfig.name)
						+ separator;
				String refTag = soConfig.name + refStr[type] + separator;
				String service = soConfig.name + "@" + refTag;
				StringBuffer capBf = new StringBuffer();
				int ncaps = capStrs[type].length;
				for (int j = 0; j < ncaps; j++) {
					if (soConfig.caps[j] && capStrs[type][j] != null)
						capBf.append(capStrs[type][j] + "|");
				}

				// Strips the '|' left after the last enabled capability, so "Map|Query|" becomes
				// "Map|Query".
				if (capBf.length() > 0 && capBf.charAt(capBf.length() - 1) == '|')
					capBf.deleteCharAt(capBf.length() - 1);

				resourceBuf[type].append(resource);
				serviceBuf[type].append(service);
				capBuf[type].append(capBf + "@" + refTag);

				endpoints.append(refTag);

			}

			for (int i = 0; i < size; i++) {
				if (resourceBuf[i].length() > 0
						&& resourceBuf[i].charAt((resourceBuf[i].length() - 1)) == separator)
					resourceBuf[i].deleteCharAt(resourceBuf[i].length() - 1);

				if (serviceBuf[i].length() > 0
						&& serviceBuf[i].charAt(serviceBuf[i].length() - 1) == separator)
					serviceBuf[i].deleteCharAt(serviceBuf[i].length() - 1);

				// A capability item ends with its tag, and the tag ends with the separator, so the
				// same trim applies here.
				if (capBuf[i].length() > 0
						&& capBuf[i].charAt(capBuf[i].length() - 1) == separator)
					capBuf[i].deleteCharAt(capBuf[i].length() - 1);
			}

			for (int i = 0; i < size; i++) {
				dos.writeBytes(resources[i] + "=" + resourceBuf[i] + "\n");
				dos.writeBytes(services[i] + "=" + serviceBuf[i] + "\n");
				dos.writeBytes(capabilities[i] + "=" + capBuf[i] + "\n");
			}

		} catch (Exception e) {
			System.out.print("writeWSCResource   " + e.getMessage() + "\n"
					+ e.toString());
		}
	}

	/**
	 * Writes the basic keys, then security, plain and extension resources, then endpoints, then
	 * the message format. endpoints is written after both resource writers because both append to
	 * it, e.g. "WorldMapService,RouteNAServer" once the final separator is trimmed.
	 */
	private boolean finishWSC(boolean fromMessageFormatList,
			boolean enableCluster, boolean enableSecurity) {

		try {
			String fileName = "_temp_agsant.properties";
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);

			writeBasicInfo(dos);

			if (enableSecurity)
				writeSecurity(dos);

			StringBuffer endpoints = new StringBuffer();
			char separator = ',';
			writeResourceWSC(dos, enableCluster, endpoints, separator);
			writeResourceExtensionWSC(dos, enableCluster, endpoints, separator);

			if (endpoints.length() > 0
					&& endpoints.charAt(endpoints.length() - 1) == separator)
				endpoints.deleteCharAt(endpoints.length() - 1);

			dos.writeBytes("endpoints=" + endpoints + "\n");
			writeMessageFormat(fromMessageFormatList, dos);

			dos.close();
			fos.close();
			return true;
		} catch (Exception e) {
			System.out.println("finish() for wsc   " + e.getMessage());
			errorDialog = showDialog("errorDialog.xml", "Could not write the properties.\n\n" + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns to the state before a template was chosen and disables d0next, so the next attempt
	 * needs a new connection.
	 */
	private void reset() {
		currentStep = 0;
		webServiceTemplate = false;
		overwriteApplication = false;
		overview = false;
		locator = false;
		SOCollection = null;
		LocalSOList = null;
		setBoolean(find("d0next"), "enabled", false);
	}

	/**
	 * With at least one format checked, a command ending in "next" advances and any other command
	 * finishes.
	 */
	public void checkMessageFormat(String command) {
		Object msgNode1 = find("MessageFormatSOAP");
		Object msgNode2 = find("MessageFormatBinary");
		boolean selectSoap = getBoolean(msgNode1, "selected");
		boolean selectBinary = getBoolean(msgNode2, "selected");

		if (!selectSoap && !selectBinary) {
			String msg = "Please select at least one message format: \nSOAP or Binary";
			errorDialog = showDialog("errorDialog.xml", msg);
		} else {
			if (command.endsWith("next")) {
				nextDialog();
			} else
				finish();
		}

	}

	/**
	 * Only selected plain entries must have a capability enabled; each failing one is listed as
	 * "name--Type", and count serves as a found flag.
	 */
	public void checkNoneCap(String command) {
		int count = 0;
		StringBuffer buf = new StringBuffer(
				"You must enable at least one capability for:\n");
		for (int i = 0; i < LocalSOList.length; i++) {
			LocalSO so = LocalSOList[i];
			if (so.selected && !so.extension) {
				boolean caps = so.caps[0] | so.caps[1] | so.caps[2];
				if (!caps) {
					count = 1;
					buf.append(so.name + "--" + ServerType[so.type] + "\n");
				}
			}
		}
		if (count != 0) {
			String msg = buf.toString();
			errorDialog = showDialog("errorDialog.xml", msg);
		} else {
			if (command.endsWith("next")) {
				nextDialog();
			} else
				finish();
		}
	}

	/**
	 * Sorts LocalSOList in place and rebuilds the grid so checkbox names match the new indices;
	 * selection flags move with their entries.
	 */
	public void sort(String key) {
		removeAll(find("WSCSOList"));

		if (key.equals("Name")) {
			Arrays.sort(LocalSOList, new SortByName());

		} else
			Arrays.sort(LocalSOList, new SortByServerType());

		fillSO4WSC();
	}

	/**
	 * index is the checkbox name set in fillSO4WSC, so it addresses the entry that was at that
	 * position when the grid was built.
	 */
	public void selectSO4WSC(String index, boolean selected) {
		try {
			int id = Integer.parseInt(index);
			LocalSO localSO = LocalSOList[id];
			localSO.selected = selected;
		} catch (Exception e) {
			System.out.println("selectSO4WSC  " + e.getMessage());
		}

	}

	/**
	 * Uses the table named by the argument, list1 or any other, as the source and the other of
	 * list1 and list2 as the target. In the target it clears every selection and then selects the
	 * item whose name matches the source's selected item.
	 */
	public void selectList(String table) {
		String table2 = "list1";
		if (table.equals(table2)) {
			table2 = "list2";
		}
		Object table2Node = find(table2);
		Object table1Node = find(table);
		requestFocus(table2Node);
		requestFocus(table2Node);
		Object selItem1 = getSelectedItem(table1Node);
		String selSO = getString(selItem1, "name");

		requestFocus(table2Node);
		Object[] items2 = getItems(table2Node);
		for (int i = 0; i < items2.length; i++) {
			setBoolean(items2[i], "selected", false);
		}

		Object selItem2 = find(table2Node, selSO);

		System.out.println(getString(selItem2, "text"));
		setBoolean(selItem2, "selected", true);
	}

	/**
	 * Same reordering as sort(String), driven by the sort choice's text and followed by a rebuild
	 * of the capability table.
	 */
	public void sort(Object capTable, Object sortChoice) {
		Object chosenItem = getSelectedItem(sortChoice);
		removeAll(capTable);

		if (getString(chosenItem, "text").equalsIgnoreCase("name"))
			Arrays.sort(LocalSOList, new SortByName());
		else
			Arrays.sort(LocalSOList, new SortByServerType());

		fillCapabilitywSO(capTable);
	}

	/**
	 * Opens a server context for the named MapServer and walks the layers of its default map. A
	 * layer that is not a network-analysis layer throws inside the loop and is skipped. The match
	 * is the analysis context name "Route", or "Closest Facility" when isClosestFacility is set.
	 * The finally block releases the context; if creating it failed, context is null and that
	 * call's exception is caught.
	 */
	private boolean hasNALayer(String soName, boolean isRouting,
			boolean isClosestFacility) {
		boolean found = false;
		IServerContext context = null;
		String naLayerName = "Route";
		if (isClosestFacility)
			naLayerName = "Closest Facility";

		try {
			String mapSOname = ServerType[MAPSERVER] + Server;
			context = m_con.getServerObjectManager().createServerContext(
					soName, mapSOname);
			IMapServer mapServer = new IMapServerProxy(context
					.getServerObject());
			IMapServerObjects mapServerObjects = new IMapServerObjectsProxy(
					mapServer);
			IMap map = mapServerObjects.getMap(mapServer.getDefaultMapName());
			for (int i = 0; i < map.getLayerCount(); i++) {
				try {
					if (new INALayerProxy(map.getLayer(i)).getContext()
							.getName().equals(naLayerName)) {
						found = true;
						break;
					}
				} catch (Exception e) {
					// not a network analysis layer
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				context.removeAll();
				context.releaseContext();
			} catch (Exception e) {
			}
		}
		return found;
	}

	/**
	 * Collects the names of MapServer configurations whose map has the wanted layer, opening one
	 * server context per check. When none match, it shows the error and returns the empty list.
	 */
	private ArrayList getSOwNALayer(boolean isRouting, boolean isClosestFacility) {
		ArrayList mapList = new ArrayList();
		try {
			SOCollection.reset();
			int size = SOCollection.getCount();
			String mapSOname = ServerType[MAPSERVER] + Server;
			for (int i = 0; i < size; i++) {
				IServerObjectConfigurationInfo soConfig = SOCollection.next();
				if (soConfig.getTypeName().equalsIgnoreCase(mapSOname)
						&& hasNALayer(soConfig.getName(), isRouting,
								isClosestFacility))
					mapList.add(soConfig.getName());
			}
		} catch (Exception e) {
			System.out.println("getSOwNALayer " + e.getMessage());
		}

		if (mapList.size() == 0) {
			errorDialog = showDialog("errorDialog.xml",
					"No Map ServerObject with NALayer for NetworkAnalyst Templates.");
		}
		return mapList;
	}

	/**
	 * One catalog entry: type indexes ServerType and capStrs, caps lines up with the capStrs row,
	 * selected starts false, and extensionType is set only when extension is true.
	 */
	private class LocalSO {
		String name;
		int type;
		boolean extension;
		boolean selected;
		boolean[] caps;
		String extensionType;

		LocalSO(String name, int type, boolean cap0, boolean cap1, boolean cap2) {
			this.name = name;
			this.type = type;
			caps = new boolean[3];
			caps[0] = cap0;
			caps[1] = cap1;
			caps[2] = cap2;
		}

		LocalSO(String name, int type) {
			this.name = name;
			this.type = type;
			caps = new boolean[3];
			caps[0] = false;
			caps[1] = false;
			caps[2] = false;
		}
	}

	/**
	 * Compares the displayed labels, so an extension sorts as name_extensionType; String.compareTo
	 * is case-sensitive, so uppercase names come before lowercase ones.
	 */
	private class SortByName implements Comparator {

		public int compare(Object arg0, Object arg1) {
			String a, b;
			LocalSO a1 = (LocalSO) arg0;
			a = a1.extension ? a1.name + extensionSep + a1.extensionType
					: a1.name;
			LocalSO b1 = (LocalSO) arg1;
			b = b1.extension ? b1.name + extensionSep + b1.extensionType
					: b1.name;
			return a.compareTo(b);
		}
	}

	/**
	 * Type codes lie in 0 to 3, so the difference cannot overflow, and the object sort used by
	 * Arrays.sort is stable, keeping the previous order within each type.
	 */
	private class SortByServerType implements Comparator {

		public int compare(Object arg0, Object arg1) {

			return ((LocalSO) arg0).type - ((LocalSO) arg1).type;
		}
	}

	private class ConnectThread extends Thread {
		String gisserver, domain, username, password;

		ConnectThread(String gisserver, String domain, String username,
				String password) {
			this.gisserver = gisserver;
			this.domain = domain;
			this.username = username;
			this.password = password;
		}

		/**
		 * Initializes the server with the credentials, connects, and loads the configuration infos
		 * into SOCollection. d0next is enabled only when a non-empty collection was loaded. Errors
		 * are sorted by message: "Access is denied" means bad credentials, and a message equal to
		 * the server name means the host was not found. String.valueOf turns a null message into
		 * "null" instead of throwing.
		 */
		public void run() {
			// status dialog
			int count = 0;
			Object statusDialog = showStatusDialog("statusDialog.xml");

			try {
				// Cleared first, so the check at the end cannot see a collection from an earlier
				// attempt after this one fails.
				SOCollection = null;// reset
				ServerInitializer serverInitializer = new ServerInitializer();
				serverInitializer.initializeServer(domain, username, password);
				m_con = new ServerConnection();
				m_con.connect(gisserver);
				IServerObjectManager SOM = m_con.getServerObjectManager();
				SOCollection = new IEnumServerObjectConfigurationInfoProxy(SOM
						.getConfigurationInfos());
				count = SOCollection.getCount();
				if (count == 0) {
					// no server objects configured on this server
					errorDialog = showDialog("errorDialog.xml",
							"NO ServerObject on this Server" + "\n\n");
				}
			} catch (Exception e) {
				remove(statusDialog);// remove dialog
				e.printStackTrace();
				System.out.println("Thread..." + e.getMessage());
				if (String.valueOf(e.getMessage()).indexOf("Access is denied") > -1) {
					errorDialog = showDialog(
							"errorDialog.xml",
							"Incorrect domain [or] username [or] password. \n\n"
									+ e.getMessage());
				} else if (gisserver.equalsIgnoreCase(e.getMessage())) {
					errorDialog = showDialog("errorDialog.xml",
							"Could not find GIS server - " + gisserver + ". \n\n"
									+ e.getMessage());
				} else {
					errorDialog = showDialog("errorDialog.xml",
							"Check your configuration.\n" + e.getMessage());
				}
			} finally {
				remove(statusDialog);
			}

			if (SOCollection != null && count > 0)
				setBoolean(find("d0next"), "enabled", true);

		}
	}
}
