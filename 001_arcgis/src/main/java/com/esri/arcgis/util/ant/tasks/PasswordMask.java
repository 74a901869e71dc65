package com.esri.arcgis.util.ant.tasks;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This custom task gives a Pop up dialog to enter the password.
 * There are few attributes associated with it.
 *  label - Text shown in front of the password field.
 *  dialogtitle -  Title of the Pop up window.
 *  addproperty - the name of the property by which user can access the value.
 *  allowblank - whether blank value in the PasswordMask should be allowed
 *  encryptpassword - whether the value entered in the password should be encrypted or not.
 *  
 *  
 */
public class PasswordMask extends Task{

	private static final String DEFAULT_DESCRIPTION = "";
	private static final String DEFAULT_TITLE = " ArcGIS ADF";
	private static final String DEFAULT_PASSWORD_LABEL = "Password: ";
	protected static String password;
	private String label = DEFAULT_PASSWORD_LABEL;
	private String dialogTitle = DEFAULT_TITLE;
	private String dialogDescription = DEFAULT_DESCRIPTION;
	private String propertyName;
	private boolean allowBlank = false;
	private boolean encryptPassword = true;

	/**
	 * This method will execute the task. 
	 */
	public void execute() throws BuildException {

		try{
		
			PasswordMaskDialog dlg = new PasswordMaskDialog(dialogTitle, label, dialogDescription,
																encryptPassword, allowBlank);
	
			dlg.setVisible(true);
			while (dlg.isVisible()){
				
				//staying in the loop while the dialog is visible. 
				// i.e you have to enter value in the password and press OK.
				
				try{
					Thread.sleep(250); //making the thread to sleep for some time to release CPU.
				}catch(InterruptedException ie){}
			}
			
			
			//if password is there, consider it as a property.
			if (password != null)
				addProperty(propertyName, password);
			
		}catch(Exception e){
			throw new BuildException(e);
		}
	}

	/**
	 * Sets the label to show next to the password
	 * for example if the password is for getting mySQL password then it can be
	 * <passwordmask label="mySQL Password:" ...... />
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public void setAllowblank(boolean allowBlank){
		this.allowBlank = allowBlank;
	}

	/**
	 * The dialog will have a property by which you can access
	 * the value entered in the dialog e.g in <property /> tag specify property as propertyName.
	 * @param propertyName
	 */
	public void setAddproperty(String propertyName) {
		
		this.propertyName = propertyName;
	}

	/**
	 * By default the title of the dialog is "ArcGIS ADF.
	 * 
	 * @param title
	 */
	public void setDialogtitle(String title) {

		if ((title != null) && title.length() > 0) {
			this.dialogTitle = title;
		}
	}

	/**
	 * For adding properties to the existing set of properties in the project.
	 * 
	 * @param propertyName name of the property.
	 * @param propertyValue value of the property.
	 */
	protected void addProperty(String propertyName, String propertyValue) {
		Project myProj = getProject();
		myProj.setNewProperty(propertyName, propertyValue);
	}

	public boolean isEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(boolean encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public String getDialogDescription() {
		return dialogDescription;
	}

	public void setDialogDescription(String description) {
		this.dialogDescription = description;
	}
}
