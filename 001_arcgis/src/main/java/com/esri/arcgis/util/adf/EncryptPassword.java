/*
 * A small form in which the user types a password; doEncryption encrypts it with Cryptographer and
 * shows the result in a second field for copying.
 */
package com.esri.arcgis.util.adf;

import com.esri.arcgis.util.security.Cryptographer;

import java.awt.Image;
import java.io.UnsupportedEncodingException;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

public class EncryptPassword extends Thinlet{

	Object dialog;
	static Image icon;
	
	public EncryptPassword(String dialogFile) {
		try{
			dialog = parse(dialogFile);
			add(dialog);
			setColors(0xeeeecc, 0x000000, 0xffffff, 0x999966, 0xb0b096, 0xededcb, 0xcccc99, 0xcc6600, 0xffcc66);
			icon = getIcon("classify.gif");
	

		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void doEncryption(){
		String s = getString(find("txtPword"),"text");
		Cryptographer cp = new Cryptographer();
		String encVal;
		try{
			// If encryption throws UnsupportedEncodingException, the result field keeps its
			// earlier text.
			encVal = cp.encrypt(s);
			setString(find("txtEncPword"), "text", encVal);
		}catch(UnsupportedEncodingException ue){}
	}
	
	public void closeDialog(){
		System.exit(-1);
	}

	public static void main(String[] args) {
		FrameLauncher fLauncher = new FrameLauncher("ArcGIS Server Java ADF", new EncryptPassword("EncryptPassword.xml"), 400, 175);
		fLauncher.setIconImage(icon);
	}
}
