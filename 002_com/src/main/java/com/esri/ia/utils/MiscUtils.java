/*
 * Installer helper routines: runCommand starts a command and collects its output, and the path
 * helpers build per-host settings file paths from the home directory held in installer variables
 * and the output of "uname -n". getPlatform turns os.name into a short name that platformEquals
 * and platformIsUnix compare against and that runCommand uses to decide how to start a command.
 * The process and its exit code live in static fields, so getExitCode reports on whichever
 * runCommand call finished last, including calls made inside the path helpers. The remaining
 * methods wrap installer services for dialogs, error logging and localised strings.
 */
package com.esri.ia.utils;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class MiscUtils
{
	/**
	 * Reset to 1 at the start of every runCommand call, so a command that never started reads as
	 * 1.
	 */
	private static int iExitCode;
	/**
	 * The reader threads in the threaded branch reach the process streams through this field, so
	 * it must not be replaced until both threads are joined.
	 */
	private static Process pCmd;
	
	public static String runCommand(String sCmd)
	{
		// Non-threaded mode reads only stdout and joins its lines with no separator, so "uname -n"
		// yields the bare host name.
		return runCommand(false, sCmd);
	}
	
	/**
	 * Threaded mode drains stdout and stderr on two threads and returns "ERROR: " plus the stderr
	 * text when there is any, otherwise stdout with every line ending in "\n". Non-threaded mode
	 * returns only stdout. Both modes wait for the process, record its exit value and destroy it
	 * before returning.
	 */
	public static String runCommand(boolean bThreaded, String sCmd)
	{
		iExitCode = 1;
		pCmd = null;
		
		System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] About to execute: " + sCmd);

		String sShell = "";
		
		// Solaris gets ksh and the other recognised Unix platforms get sh. The shell runs the
		// whole string with -c, so pipes and redirections in sCmd are interpreted.
		if(MiscUtils.platformIsUnix())
		{
			if(MiscUtils.platformEquals("Solaris"))
			{
				sShell = "ksh";
			}
			else
			{
				sShell = "sh";
			}
		}

		// Handle starting execution
		try
		{
			// Runtime.exec(String) splits the string on whitespace and starts the program
			// directly, so no shell syntax is interpreted on Windows.
			if(MiscUtils.platformEquals("Windows"))
			{
			    // On Windows, use the command passed in as is
				pCmd = Runtime.getRuntime().exec(sCmd);
			}
			else
			{
				// On all other OS's, run the command via a shell
				pCmd = Runtime.getRuntime().exec(new String[] { sShell, "-c", sCmd });
			}
		}
		catch(java.io.IOException ioe)
		{
			System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] Runtime.exec IOException: " + ioe.getMessage());
			// Nothing ran, so there is no output to read and getExitCode keeps 1. Threaded callers
			// get the error as they would get stderr.
			return bThreaded ? "ERROR: " + ioe.getMessage() : "";
		}
		
		String sStdOut;
		String sStdErr;
		
		if(bThreaded)
		{
			// Prepare buffer to read stdout and create thread to read stdout
			final StringBuffer sbStdOutWriter = new StringBuffer();
			
			// Each stream gets its own reader so that a process which fills one pipe does not
			// stall while the other pipe is being read.
			Thread tOut = new Thread()
			{
				public void run()
				{
					BufferedReader brOut = new BufferedReader(new InputStreamReader(pCmd.getInputStream()));
					String sLine = null;
					try
					{
						while((sLine = brOut.readLine()) != null)
						{
							sbStdOutWriter.append(sLine + "\n");
						}
						
						brOut.close();
					}
					catch(java.io.IOException ioe)
					{
						System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] stdout Thread IOException: " + ioe.getMessage());
					}
			     }
			};

			// Prepare buffer to read stderr and create thread to read stderr
			final StringBuffer sbStdErrWriter = new StringBuffer();
			
			Thread tErr = new Thread()
			{
				public void run()
				{
					BufferedReader brStdErr = new BufferedReader(new InputStreamReader(pCmd.getErrorStream()));
					String sLine = null;
					try
					{
						while((sLine = brStdErr.readLine()) != null)
						{
							sbStdErrWriter.append(sLine + "\n");
						}
						
						brStdErr.close();
					}
					catch(java.io.IOException ioe)
					{
						System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] stderr Thread IOException: " + ioe.getMessage());
					}
			     }
			};
			
			// Start both threads, join resynchronizes them and allow both to complete execution
			try
			{
				tOut.start();
				tErr.start();
				// waitFor returns when the process exits, but the threads may still be draining
				// buffered output, so both joins must finish before the buffers are read.
				pCmd.waitFor();
				tOut.join();
				tErr.join();
			}
			catch(java.lang.InterruptedException ie)
			{
				System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] InterruptedException: " + ie.getMessage());
			}
			finally
			{
			    // Placed in finally so that the exit code is recorded and the process destroyed
			    // after the wait and the joins.
			    iExitCode = pCmd.exitValue();
				pCmd.destroy();
			}
			
	 		sStdOut = sbStdOutWriter.toString();
	 		sStdErr = sbStdErrWriter.toString();
	 		
	 		System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] StdOut Output: " + sStdOut);
	 		System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] StdErr Output: " + sStdErr);
	 		System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] Exit Code    : " + iExitCode);

	 	    // Any stderr text, even a warning from a command that exited 0, turns the result into
	 	    // an error string; the exit code is not consulted here.
	 	    if("".equals(sStdErr))
		    {
		        return sStdOut;
		    }
		    else
		    {
		        return "ERROR: " + sStdErr;
		    }
		}
		else
		{
			// Running in non-threaded mode, only read stdout
			StringBuffer sbStdOut = new StringBuffer();
		
			try
			{
				// stdout is read to its end on this thread before waitFor is called.
				BufferedReader brIn = new BufferedReader(new InputStreamReader(pCmd.getInputStream()));
				
				String sTemp = brIn.readLine();
				while (sTemp != null)
				{
					// Lines are appended without a separator: output "line1\nline2\n" comes back
					// as "line1line2".
					sbStdOut.append(sTemp);
					sTemp = brIn.readLine();
				}
				
				brIn.close();
			}
			catch(java.io.IOException ioe)
			{
				System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] stdout Thread IOException: " + ioe.getMessage());
			}
			
			try
			{
				pCmd.waitFor();
			}
			catch(java.lang.InterruptedException ie)
			{
				System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] Process.waitFor() InterruptedException: " + ie.getMessage());
			}
			finally
			{
			    iExitCode = pCmd.exitValue();
				pCmd.destroy();
			}

			sStdOut = sbStdOut.toString();
			
			System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] StdOut Output: " + sStdOut);
			System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] StdErr Output: " + "Ignored in non-threaded runCommand().");
			System.out.println("[MiscUtils][runCommand][Threaded=" + bThreaded + "] Exit Code    : " + iExitCode);
			
			return sStdOut;
		}
	}
	
	public static String getResourceBundleString(String sBundle, String sStringName) 
	{
		// getBundle and getString throw MissingResourceException when the bundle or key is absent,
		// and it is not caught here.
		String returnString = ResourceBundle.getBundle(sBundle).getString(sStringName);
		try
		{
		  // Each char is treated as one ISO-8859-1 byte and the bytes are decoded as UTF-8, which
		  // undoes a Latin-1 read of UTF-8 text: "Ã©" (bytes C3 A9) becomes "é". Both charsets are
		  // required on every Java platform.
		  return new String(returnString.getBytes("ISO-8859-1"), "UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
		  throw new RuntimeException("Encoding not supported", e);
		}
	}
	
	public static String getResourceBundleString(String sStringName) 
	{
		return getResourceBundleString("ESRI-L10N", sStringName);
	}
	
	public static void getOkWindow(InstallerProxy ip, String message)
	{
		// Uses the installer's GUI service, and the dialog is parented to its frame.
		Frame f = ((GUIAccess)ip.getService(GUIAccess.class)).getFrame();
		
		ZGStandardDialog zgDialog = new ZGStandardDialog(f, message, "");
		zgDialog.setTitle(getResourceBundleString("SYSTEM_MESSAGE"));
		zgDialog.setDefaultButtonLabel(getResourceBundleString("OK"));
		// Because the dialog is modal, show blocks until the user closes it, and only then is the
		// pressed button read.
		zgDialog.setModal(true);
		zgDialog.show();
		
		int sel= zgDialog.getLastButtonPressed();
		
		// The dialog is disposed only when getLastButtonPressed returns 1.
		if (sel == 1)
		{
		  zgDialog.dispose();
		}
	}
		
	public static String getPlatform()
	{
	    // Examples: "Windows 10" becomes "Windows", "SunOS" becomes "Solaris", "HP-UX" becomes
	    // "HPUX" and "Mac OS X" becomes "MacOSX"; names such as "Linux" and "AIX" are returned as
	    // os.name gives them.
	    String sTemp = System.getProperty("os.name");

	    if(sTemp.startsWith("Windows"))
	    {
	        sTemp = "Windows";        
	    }
        else if(sTemp.startsWith("Sun") || sTemp.startsWith("Sol"))
	    {
	        sTemp = "Solaris";        
	    }
        else if("HPUX".equals(sTemp) || "HP-UX".equals(sTemp) || "HP_UX".equals(sTemp))
        {
        	sTemp = "HPUX";
        }
        else if(sTemp.contains("OS X"))
        {
        	sTemp = "MacOSX";
        }
        
	    return sTemp;
	}
	
    public static boolean platformEquals(String sPlatform)
    {
        // The comparison ignores case, so "linux" matches "Linux".
        return getPlatform().equalsIgnoreCase(sPlatform);
    }	

    public static boolean platformIsUnix()
    {
        // Any other name, Windows included, counts as non-Unix.
        return platformEquals("Solaris") || platformEquals("AIX") || platformEquals("HPUX") || platformEquals("Linux") || platformEquals("MacOSX");
    }
    
    
//    Reads /etc/issue and returns "RH" for Red Hat, "SUSE" for SUSE, otherwise "Unknown"
    public static String getLinuxOS()
    {
    	String sEtcIssue = "/etc/issue";
        String sLine = "";
        
        // When the file is missing, the method returns "Unknown" without reading anything.
        if (new File(sEtcIssue).exists())
        {
            FileToListUtils ftlEtcIssue = new FileToListUtils(sEtcIssue, 0);

            for(int i = 0; i < ftlEtcIssue.getSize(); i++)
            {
                sLine = ftlEtcIssue.getStringAt(i);
     
                // Within each entry Red Hat is tested before SUSE, and the first entry that
                // matches either one decides the result.
                if(sLine.indexOf("Red Hat") >= 0)
                {
                	// The list is emptied before each return, whether or not a match was found.
                	ftlEtcIssue.emptyList();
                	return "RH";
                }
                
                if(sLine.indexOf("SUSE") >= 0)
                {
                	ftlEtcIssue.emptyList();
                	return "SUSE";
                }
            }
            
            ftlEtcIssue.emptyList();
        }
        
        return "Unknown";
    }
    
    public static void logError(InstallerProxy ip, String sDesc, String sError, int nErrorLevel)
    {
    	System.out.println("[MiscUtils][logError] Description: " + sDesc);
    	System.out.println("[MiscUtils][logError] Error: " + sError);
    	
		// Uses the installer's error service: the error text and level are appended first, then
		// the description is set and the entry is logged.
		CustomError error = (CustomError)ip.getService(CustomError.class);
		error.appendError(sError, nErrorLevel);
		error.setLogDescription(sDesc);
		error.log();
    }
    
    
    public static int getExitCode()
    {
	    // After a failed start this is 1; otherwise it is the exit value of the last command that
	    // ran, which may be a "uname -n" issued by one of the path helpers.
	    return iExitCode;
    }
    
    
    public static String getReleaseVersion(IAProxy iap)
    {
        // A non-empty simple version takes precedence and is returned without stripping.
        String sVersion = iap.substitute("$SIMPLE_VERSION$").trim();
        if(!"".equals(sVersion))
        {
        	System.out.println("[MiscUtils][getReleaseVersion] Simple version reported by setup: " + sVersion);
        	return sVersion;
        }
        String sProduct = iap.substitute("$PRODUCT_NAME$");
        // Product "Engine" reads a different version variable from every other product.
        if("Engine".equals(sProduct))
        {
	        sVersion = iap.substitute("$MM_REAL_CD_VERSION$").trim();
        }
        else
        {
	        sVersion = iap.substitute("$Z_REAL_CD_VERSION$").trim();
        }
        
        System.out.println("[MiscUtils][getReleaseVersion] Version reported by setup: " + sVersion);
        // Only the text before the first space is kept: "10.8 SP1" becomes "10.8".
        if(sVersion.indexOf(" ") >= 0)
        {
        	sVersion = sVersion.substring(0, sVersion.indexOf(" "));
        }
        
        System.out.println("[MiscUtils][getReleaseVersion] Version after stripping sub-version, if any: " + sVersion);
        return sVersion;
    }
    
    
    public static String getOldESRIPropFilePath(IAProxy iap)
    {
    	String sPath = "";        
        String sUserHome = iap.substitute("$lax.nl.env.HOME$");
        
        // This older path has no leading dot and no version suffix, unlike the paths from
        // getESRIPropFilePath.
        String sMachineName = MiscUtils.runCommand(false, "uname -n");
        sPath = sUserHome + "/ESRI.properties." + sMachineName;
        
        System.out.println("[MiscUtils][getOldESRIPropFilePath] ESRI.properties file path: " + sPath);
        
        return sPath;
    }
    
    public static String getCurrentESRIPropFilePath(IAProxy iap)
    {
    	// The release version becomes the suffix, e.g. ".ESRI.properties.myhost.10.8" under the
    	// home directory.
    	String sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, MiscUtils.getReleaseVersion(iap));
    	
    	return sESRIPropFilePath;
    }
    
    // Return ESRI.properties location for latest found version of ArcGIS installed
    public static String getESRIPropFilePath(IAProxy iap)
    {
    	// A non-empty ESRI_PROP_FILE_PATH variable is returned as is, without checking that the
    	// file exists.
    	String sESRIPropFilePath = iap.substitute("$ESRI_PROP_FILE_PATH$");

    	if("".equals(sESRIPropFilePath))
        {
    		sESRIPropFilePath = MiscUtils.getCurrentESRIPropFilePath(iap);
    		
    		// Each block re-tests the current candidate, so once a file exists every later block
    		// is skipped. Example: release "10.8" with only the 10.6 file present checks 10.8,
    		// 10.7.1, 10.7, 2018.1, 2018.0 and 10.6.1, then stops at 10.6. Every new candidate
    		// runs "uname -n" again.
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.7.1");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.7");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "2018.1");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "2018.0");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.6.1");
    		}
    			
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.6");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.5.1");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.5");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.4.1");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "100.0");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.4");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.3.1");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.3");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2.7");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2.6");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2.5");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2.4");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2.3");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2.2");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2.1");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.2");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.1");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "10.0");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
    			sESRIPropFilePath = MiscUtils.getESRIPropFilePath(iap, "9.4");
    		}
    		
    		if(!new File(sESRIPropFilePath).exists())
    		{
                // The final fallback is the older unversioned path, and it is returned whether or
                // not that file exists.
                sESRIPropFilePath = MiscUtils.getOldESRIPropFilePath(iap);
    		}
         }

         return sESRIPropFilePath;
    }

    public static String getESRIPropFilePath(IAProxy iap, String sPassedVersion)
    {
    	String sPath = "";        
        String sUserHome = MiscUtils.getUserHome(iap);
        
        // Example: home "/home/u", host "myhost" and version "10.6" give
        // "/home/u/.ESRI.properties.myhost.10.6". Whether the file exists is left to the caller.
        String sMachineName = MiscUtils.runCommand(false, "uname -n");
        sPath = sUserHome + "/.ESRI.properties." + sMachineName + "." + sPassedVersion;
        
        System.out.println("[MiscUtils][getESRIPropFilePath] ESRI.properties file path: " + sPath);
        
        return sPath;
    }
    
    
	public static String getUserHome(IAProxy iap)
	{
		String sUserHome = "";
		// The home directory comes from the installer's view of the HOME environment variable, not
		// from the user.home property.
		sUserHome = iap.substitute("$lax.nl.env.HOME$");

	    return sUserHome;
	}
    
    
    public static String getJVersionPropFilePath(IAProxy iap)
    {
    	String sPath = "";        
        String sUserHome = MiscUtils.getUserHome(iap);
        // The product name is only logged and does not affect the path.
        String sProductName = iap.substitute("$PRODUCT_NAME$");
                
        String sMachineName = MiscUtils.runCommand(false, "uname -n");
        
        System.out.println("[MiscUtils][getJVersionPropFilePath] Product Name: " + sProductName);
        
        // With no home directory the result is an empty string, not a path under the root.
        if(!"".equals(sUserHome))
        {
        	sPath = sUserHome + "/.esriprogramfiles/" + sMachineName + "/CommonFiles/jversion.properties";        
        }
        
        System.out.println("[MiscUtils][getJVersionPropFilePath] jversion.properties file path: " + sPath);
        
        return sPath;
    }
}
