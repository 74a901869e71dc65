/*
 * Ant task that joins the names of the subdirectories of scanpath, skipping WEB-INF, with the
 * delimiter and stores the result in the named project property.
 */
package com.esri.arcgis.util.ant.tasks;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ListDirectory extends Task  {

    private   String property = null;
    private   String delimiter = ",";
    private   File scanpath = null;
    private   String dirlist = "";

    public ListDirectory () { }

    public void execute() throws BuildException {

		// When the path is missing, only a message is printed, and the property still receives the
		// current dirlist value.
		if(scanpath.exists()){
	
			File[] samples = scanpath.listFiles();
			for(int i=0; i<samples.length; i++) {
				File file = samples[i];
				// Plain files and WEB-INF are left out. Names follow listFiles order, which is
				// unspecified.
				if ((file.isDirectory()) && (! file.getName().equals("WEB-INF"))) {
					// separate from the previous entry, no trailing delimiter
					if (dirlist.length() > 0){
						dirlist = dirlist + delimiter;
					}
					dirlist = dirlist + file.getName();
				}
			}
		} else{
			System.out.println ("Invalid folder path");
		}
		// dirlist is a field, so running the same instance twice appends to the earlier result.
		addProperty(property, dirlist);
	}

    protected void addProperty(String pName,String pValue) {
        Project myProj = getProject();
        myProj.setNewProperty(pName,pValue);
    }
	
	public void setProperty(String requestedProperty){
	
		this.property = requestedProperty;	
	}
	
	public void setDelimiter(String requestedDelimiter){
	
		this.delimiter = requestedDelimiter;	
	}
	
	public void setScanpath(String requestedPath){
	
		scanpath = new File (requestedPath);
	}	
	
	
}
