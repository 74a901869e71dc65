/*
 * Ant task that splits inputlist on the delimiter, drops duplicate entries through a HashSet,
 * joins the rest with the same delimiter and stores the result in the property named by
 * outputlist.
 */
package com.esri.arcgis.util.ant.tasks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ExtractUniqueList extends Task{

    private String inputlist="";
	private String outputlist="";
	private String delimiter="";
	private String ulist = "";
    
    public ExtractUniqueList(){
        inputlist = null;
        outputlist = null;
        delimiter = ",";
    }

    public void execute() throws BuildException{
		
		Set mySet = new HashSet();
		
		//Extract unique list of entries from the input list
		if (inputlist != null){
			
			// StringTokenizer treats each character of the delimiter as a separator and skips
			// empty tokens, so "a,b,,a" yields {a, b}. Tokens are not trimmed, so "a" and " a"
			// stay distinct.
			StringTokenizer strTokens = new StringTokenizer(inputlist, delimiter);
			while (strTokens.hasMoreElements()){				
				mySet.add(strTokens.nextElement());
			}
		}  
		
		//get an iterator to extract from the set
		Iterator cursor = mySet.iterator();
		
		//construct list and populate the outputlist
		String next = "";
		String sDelim = "";
		int count = 0;
		
		// A delimiter goes before every item except the first. HashSet order is unspecified, so
		// the output order may differ from the input.
		while (cursor.hasNext()){
			
			if (count > 0)	sDelim = delimiter;
			
			next = next + sDelim + cursor.next();
			
			sDelim = "";
			
			count++;
		}
		
		// A null inputlist leaves the set empty and stores "". Ant's setNewProperty does not
		// replace a property that is already set.
		getProject().setNewProperty(outputlist, next);
    }
	
	//add params to the task
	public String getInputlist(){	return inputlist;	}
	public void setInputlist(String inputlist){	this.inputlist = inputlist;	}
	public String getOutputlist(){	return outputlist;	}
	public void setOutputlist(String outputlist){	this.outputlist = outputlist;	}	
	public String getDelimiter(){	return delimiter;	}
	public void setDelimiter(String delimiter){	this.delimiter = delimiter;	}
    
}
