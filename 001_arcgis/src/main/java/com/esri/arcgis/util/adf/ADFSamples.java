/*
 * A form that collects a GIS server name, domain, username and password, tests them by connecting
 * on a background thread, and saves them to a temporary properties file. Command-line arguments
 * choose whether the map and geocode choice lists appear and how tall the window is. validEntries
 * copies the four text fields into the shared string fields, and the connection thread and
 * writeProperties then read those fields, so it runs first in both paths. Error, status and yes/no
 * dialogs are parsed from XML once, then added to and removed from the form as needed.
 */
package com.esri.arcgis.util.adf;

import com.esri.arcgis.interop.Cleaner;
import com.esri.arcgis.server.IEnumServerObjectConfigurationInfo;
import com.esri.arcgis.server.IEnumServerObjectConfigurationInfoProxy;
import com.esri.arcgis.server.IServerConnection;
import com.esri.arcgis.server.IServerObjectConfigurationInfo;
import com.esri.arcgis.server.IServerObjectManager;
import com.esri.arcgis.server.ServerConnection;
import com.esri.arcgis.system.ServerInitializer;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

public class ADFSamples extends Thinlet{

	Object dialog;
	Object errorDialog;
	Object statusDialog;
	Object yesnoDialog;

	String gisserver = null;
	String domain = null;
	String username = null;
	String password = null;	 
	
	boolean overwriteApplication = false;

	IServerConnection m_con = null;	
	
	 Object[] statusFlag = {new Boolean(false)};
	Object dispText = null;
	static Image icon;
	
	boolean mapVisible; // this is to be based on existence of certain values.
	boolean geoVisible; // this is to be based on existence of certain values.
	/**
	 * True when either list was requested; it gates both the server-object panel and the
	 * fillSOList call.
	 */
	boolean showSOList;
	/**
	 * Window height handed to FrameLauncher by main.
	 */
	int height;
	
	/**
	 * comboLists holds the raw command-line arguments; any exception is only printed, so a failed
	 * parse leaves the form partly built.
	 */
	public ADFSamples(String dialogFile, String[] comboLists) {
		try{
			dialog = parse(dialogFile);
			add(dialog);
			setColors(0xeeeecc, 0x000000, 0xffffff, 0x999966, 0xb0b096, 0xededcb, 0xcccc99, 0xcc6600, 0xffcc66);
			icon = getIcon("classify.gif");
			statusDialog = parse("statusDialog.xml");
			int length, i;
			height = 250;
			mapVisible = false;
			geoVisible = false;
			length = comboLists.length;
			if (length > 0){
				// Any argument, even an unrecognised one, enlarges the window: no args gives 250,
				// one gives 330, three give 330 + 2*30 = 390.
				height = (330 +(length -1)*30);
				for (i = 0; i<length; i++){
					String temp = comboLists[i];
					// Matching ignores case, so "MAP" and "map" both show the map list; other
					// values are skipped.
					if (temp.equalsIgnoreCase("map")){
						mapVisible = true;
					}else if (temp.equalsIgnoreCase("geocode")){
						geoVisible = true;
					}
				}
			}
			showSOList = (mapVisible || geoVisible )?true:false;
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		ADFSamples d = new ADFSamples("ADFSamples.xml",args);
		FrameLauncher fLauncher = new FrameLauncher("ArcGIS Server Java ADF", d, 400, d.height);
		fLauncher.setIconImage(icon);
	}

	public void connect(){			
		// checkConnection returns true as soon as the entries are valid and the worker thread has
		// started, so the panel is shown before the outcome is known.
		if (checkConnection() && showSOList){
			setVisibility(find("pnlSO"), true);
			setVisibility(find("cmbMap"), mapVisible);
			setVisibility(find("lbMap"), mapVisible);
			setVisibility(find("cmbLocator"), geoVisible);
			setVisibility(find("lbLocator"), geoVisible);
		}
	}
		 	
	public boolean checkConnection(){
		
		try{
			boolean res = validEntries();//Has the required entries got values?
			if (!res)
				return false;

			// The worker writes m_con and changes widgets from outside the caller's thread;
			// checkConnection returns without waiting for it.
			new Thread(new Runnable(){ // for status  dialog.
				public void run(){

					showStatusDialog("Connecting");//put this out of dispatche thread
					boolean connected = false;
						
					try{
						m_con = new ServerConnection();
						
						// Credentials are set up before connect is called on the server name.
						new ServerInitializer().initializeServer(domain, username, password);
						m_con.connect(gisserver);
						
						if (showSOList){
							fillSOList();
						}
						connected = true;
					}catch(Exception ex){
						remove(statusDialog);
						System.out.println(ex.getMessage());
						// Each branch compares the whole exception message, ignoring case; the
						// second applies when the message equals the server name typed by the
						// user.
						if ("AutomationException: Access is denied.".equalsIgnoreCase(ex.getMessage())){
							showErrorDialog("Incorrect domain [or] username [or] password. \n\n"+ex.getMessage());
						}else if (gisserver.equalsIgnoreCase(ex.getMessage())){
							showErrorDialog("Could not find GIS server - "+gisserver+". \n\n"+ex.getMessage()); 
						}else{
							showErrorDialog("Check your configuration.\n"+ex.getMessage());
						}
					}
					try{ //give the connection dialog little more time !
							java.lang.Thread.sleep(450); 
					}catch(java.lang.InterruptedException ie){}

					remove(statusDialog);
					if (!connected){ // connect() showed the panel before the connection ended
						setVisibility(find("pnlSO"), false);
					}
					setBoolean(find("btnOk"),"enabled", connected); //enable it only onconnect.
					Cleaner.reset();
				}
			}).start();

			// True here only means the entries were valid and the thread was started.
			return true;
		}catch(Exception ex){
			// Reached only if validEntries or starting the thread throws.
			return false;
		}

	}
	
	
	/* This fills the SO list box and groups them under MapServer, Geocoder.
	 *
	 */
	private void fillSOList(){
		try{	
			IServerObjectConfigurationInfo sObjCon;
			Object ch;
			IServerObjectManager som = m_con.getServerObjectManager();
			IEnumServerObjectConfigurationInfo soList = new IEnumServerObjectConfigurationInfoProxy(som.getConfigurationInfos());
			Object mapList = find("cmbMap");
			Object locatorList = find("cmbLocator");
			// getCount is read on every pass and next() advances the enumeration once per pass;
			// objects of other types, or of a type whose list is hidden, are skipped.
			for(int i=0;i<soList.getCount();i++){	
				sObjCon = soList.next();
				if ( sObjCon.getTypeName().equalsIgnoreCase("MapServer") && mapVisible){
					ch = create("choice");
					setString(ch,"text", sObjCon.getName()); 
					add(mapList, ch);
				}else if ( sObjCon.getTypeName().equalsIgnoreCase("GeocodeServer") && geoVisible){
					ch = create("choice");
					setString(ch,"text", sObjCon.getName()); 
					add(locatorList, ch);
				}
			}
		}catch(Exception ex){
			// Because the exception stops here, the worker still marks the connection as
			// successful.
			showErrorDialog(ex.getMessage());
		}
	}

	
	/*
	 *  Shows the error dialog.
	 */
	
	public void showErrorDialog(String errMess){
			
		try{
			// Parsed on first use and reused afterwards.
			if (errorDialog == null){
				errorDialog = parse("errorDialog.xml");
			}
			getToolkit().beep();
			add(errorDialog);
			// The text area is looked up after the dialog is added, so find can reach it in the
			// form.
			setString(find("txtaError"),"text", errMess); 
		}catch(Exception pe){
			pe.printStackTrace();
		}
	}	
	
	/*
	 *  MEthod to show the status dialog.
	 */
	public void showStatusDialog(String message){
		try{
			// The constructor normally parses this already; it is parsed here only if that failed.
			if (statusDialog == null){
				statusDialog = parse("statusDialog.xml");
			}
			add(statusDialog);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/*
	 *  Shows the dialog to choose input.
	 */
	
	public void showYesnoDialog(String message){
		
		try{
			if (yesnoDialog == null){
				yesnoDialog = parse("yesnoDialog.xml");
			}
			add(yesnoDialog);
			// Looked up after add, as in showErrorDialog.
			setString(find("txtaInfo"),"text", message); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*
	 * File to hold the values users entered to avoid entering the values many time
	 * This is a temperory file holder.
	 * 
	 */
	
	public void writeProperties(){
		
		File pFile;
		FileOutputStream fStream = null;
		DataOutputStream pStream;
		
		String map, locator;
		
		// Also refreshes the credential fields and shows the error dialog when something is
		// missing.
		boolean entriesOk = validEntries();
		
		/* Write the values into a temperory properties file to write as 
		 * default values
		 * 
		 */
		try{
			if (entriesOk){
			
				pFile = new File("_temp_agsant.properties");
				fStream = new FileOutputStream(pFile);
				// the file holds the server password: keep it to the owner only
				pFile.setReadable(false, false);
				pFile.setReadable(true, true);
				pFile.setWritable(false, false);
				pFile.setWritable(true, true);
				pStream = new DataOutputStream(fStream);
				
				// Don't write empty GIS server names
				if ( !gisserver.equalsIgnoreCase("") ){
					pStream.writeBytes("gisserver=" + gisserver +"\n");
				}
				
				// Domain, username and password go through ADFRuntime.escape; the server, map and
				// locator lines are written as they are.
				pStream.writeBytes(ADFRuntime.escape("domain="+domain+"\n"));
				pStream.writeBytes(ADFRuntime.escape("username="+username+"\n"));
				pStream.writeBytes(ADFRuntime.escape("password="+password+"\n"));
				
				map =(getString(find("cmbMap"),"text")).trim();
				locator =(getString(find("cmbLocator"),"text")).trim();
			
				if ( map != null && !map.equalsIgnoreCase("")){
					pStream.writeBytes("map=" + map + "\n");
				}if ( locator != null && !locator.equalsIgnoreCase("")){
					pStream.writeBytes("locator=" + locator +"\n");
				}
				
				// On success the program ends here, so nothing after this line runs.
				System.exit(0);	
			}
		}catch(Exception e){
			showErrorDialog("Could not write the properties.\n\n"+e.getMessage());
		}finally{
			try{
				if (fStream != null){
					fStream.close();
				}
			}catch(Exception e){}
		}
	}
	
	
	
	/*
	 *  Checks if all the entries are given, otherwise displays the
	 *  erroDialog and returns false;
	 */		
	public boolean validEntries(){
		// Server, domain and username are trimmed; the password is kept exactly as typed.
		boolean entriesOk = true;
		String entriesMiss = "";
		gisserver = (getString(find("txtGisserver"),"text")).trim();
		domain = (getString(find("txtDomain"),"text")).trim();
		username = (getString(find("txtUsername"),"text")).trim();
		password = getString(find("txtPassword"),"text");// kept as typed
		
		// The names of missing fields build up in order: an empty domain and password give "[
		// Domain ]\n[ Password ]\n".
		if ( gisserver.length() == 0 ){
			entriesMiss = "[ GIS Server ]\n"; entriesOk = false;
		}	if ( domain.length() == 0 ){
			entriesMiss = entriesMiss +"[ Domain ]\n"; entriesOk = false;
		}	if ( username.length() == 0 ){
			entriesMiss = entriesMiss +"[ Username ]\n"; entriesOk = false;
		}	if ( password.length() == 0 ){
			entriesMiss = entriesMiss +"[ Password ]\n"; entriesOk = false;
		}
		if ( !entriesOk ){
			showErrorDialog("Please enter information for: \n"+entriesMiss);
		}
		return entriesOk;	
	}
		
	
	/**
	 * btnYes saves the properties, which ends the program on success; btnNo only clears the flag;
	 * any source, including an unknown one, removes the yes/no dialog.
	 */
	public void clickedButton(String source){
		
		if ( source.equalsIgnoreCase("btnYes") ){
			overwriteApplication = true;
			writeProperties();
		}
		else if ( source.equalsIgnoreCase("btnNo") ){
			overwriteApplication = false;
		}
		remove(yesnoDialog);
		
	}
	
	public void closeDialog(){
		// Exits with status -1, unlike the 0 used after the properties are written.
		System.exit(-1);
	}
	
	public void closeErrorDialog(){
		remove(errorDialog);
	}
	
	public void disableWidget(Object obj){
		setBoolean(obj, "enabled", false);
	}
	
	public void setVisibility(Object obj, boolean res){
		setBoolean(obj, "visible", res);
	}
	
}
