/*
 * An Ant task that writes an HTML index page to the file given by fileName. The page has one table
 * row that links start.file under the title sample.title, followed by a link to each plain file in
 * scanPath. Both attributes must be set before execute runs, and any failure is rethrown as a
 * BuildException.
 */
package com.esri.arcgis.util.ant.tasks;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class WriteIndexFile extends Task{
	
   private   String sampleName;
	private   String startFile;
  private   DataOutputStream outputStream = null;
  private   File scanpath = null;
  private	String filename = null;
  private   String htmlStr = "";
  
  public void execute() throws BuildException {
    
		try{
			// The properties are read when execute runs; an undefined one is written to the page
			// as "null".
			sampleName = getProject().getProperty("sample.title");
			startFile  = getProject().getProperty("start.file");
      // The output file is created before the folder is checked, so an invalid folder still leaves
      // an empty file.
      File writeFile = new File (filename);
			FileOutputStream fos = new FileOutputStream (writeFile);
			outputStream = new DataOutputStream(fos);
			
    	if(scanpath.exists()){
      	
				htmlStr = "<HTML>\n<HEAD>\n<STYLE type=\"text/css\">";
				htmlStr += "TABLE {background-color:#6495ED;width:550px}\n";
	      htmlStr += "TH {background-color:#B8E6FF;padding:5px;font-style:bold;}\n";
				htmlStr += "TD {background-color:ffffff;padding:5px;}\n";
				htmlStr += "BODY {margin: 50px 10px 10px 100px;}\n";
				htmlStr += "</STYLE></HEAD>"; 
				outputStream.writeBytes(htmlStr);
				outputStream.writeBytes("<BODY><H3>ArcGIS Server Java Sample</H3>");
				outputStream.writeBytes("<TABLE><TR><TH>Title</TH><TH>Files</TH></TR>\n");
			
				File[] samples = scanpath.listFiles();
	
				outputStream.writeBytes("<TR><TD><A href=\""+startFile+"\">"+sampleName+"</A></TD>\n<TD>");
	
				for(int i=0; i<samples.length; i++){
					File file = samples[i];
	
					if(!file.isDirectory()){
						String s = file.getName();
						// Only the last extension is removed: "Main.java" becomes "Main", "README"
						// is unchanged, and ".classpath" becomes an empty link text.
						if (s.lastIndexOf(".") >= 0)
							s = s.substring(0, s.lastIndexOf("."));
						// The href always uses the html/ prefix with the full file name; only the
						// visible text is shortened.
						outputStream.writeBytes("<A href=html/"+file.getName()+">"+s+"</A><BR/>");
			    }
			  }
				outputStream.writeBytes("</TD></TR></TABLE>");
				outputStream.writeBytes("<I>Click on the title to execute the sample</I><BR/>\n");
				outputStream.writeBytes("<I>Click on the file names to view the source</I><BR/>\n");
			}else
	    	System.out.println("Invalid folder path");
			
			outputStream.close();
		}catch(Exception e){
			throw new BuildException(e);
		}finally{
			try{
				// Closes the stream on the exception path; on success it was already closed above.
				if (outputStream != null) outputStream.close();
			}catch(IOException ie){}
		}
  }
	
  /**
   * Ant matches the scanpath attribute to this setter without regard to case; the path is stored
   * as a File and checked only in execute.
   */
  public void setScanPath(String requestedPath){
  	scanpath = new File (requestedPath);
  }
		
	public void setFileName(String reqFName){
		this.filename = reqFName;
	}
		
}
