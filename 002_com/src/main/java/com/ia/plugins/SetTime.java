package com.ia.plugins;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Install action that copies each archive entry's stored modification time onto the file of the
 * same name under the target directory; uninstall does nothing.
 */
public class SetTime extends CustomCodeAction
  {
    private static final String INSTALL_MESSAGE = "Setting time/date stamp...";
    private static final String UNINSTALL_MESSAGE = "";

    public SetTime()
     {
     }

  /**
    * Sets the time stamps of the extracted files to those stored in the archive.
    * @param InstallerProxy ip.
    */

    public void install(InstallerProxy ip)
      throws InstallException
   {
        String sArchiveName = ip.substitute("$ZC_ARCHIVE_NAME$");
        String sArchiveTarget = ip.substitute("$ZC_ARCHIVE_TARGET$");
        doIt( sArchiveName, sArchiveTarget );


   }
      /**
    * Nothing to do on uninstall.
    * @param UninstallerProxy up for uninstallation.
    */

    public void uninstall(UninstallerProxy up)
      throws InstallException
     {
     }

    public String getInstallStatusMessage()
     {
    	 return INSTALL_MESSAGE;
     }

    public String getUninstallStatusMessage()
     {
        return UNINSTALL_MESSAGE;
     }

     static final String sPS = File.separator;
     static final int    BUFFER = 2048;

     public static void doIt( String sZipFile, String sTargetDirectory )
     {
	      ZipFile zfArchive = null;
	      try
	      {
		// get a enum of entries in a zip file
	        zfArchive = new ZipFile( sZipFile );
	        Enumeration e = zfArchive.entries();

	        while( e.hasMoreElements() )
	        {
	          ZipEntry entry = ( ZipEntry ) e.nextElement();
	          File fDir = new File( sTargetDirectory + sPS + entry.getName() );
		  // An entry without a stored time gives -1, and one dated before 1970 a negative time.
		  // setLastModified throws on both, which would end the loop, so such an entry is
		  // skipped. A missing file only makes setLastModified return false, which is ignored.
		  if( entry.getTime() >= 0 )
		  {
		    fDir.setLastModified(entry.getTime());
		  }
		  fDir = null;
	        }
	      }
	      catch( Exception e )
	      {
		e.printStackTrace();
	      }
	      finally
	      {
		try
		{
		  if( zfArchive != null )
		  {
		    zfArchive.close();
		  }
		}
		catch( Exception e )
		{
		  e.printStackTrace();
		}
	      }


     }
    public static void main(String[] args)
     {
        doIt("C:\\Temp\\ziptest\\silent.zip","C:\\Temp\\ziptest\\");
     }

 }
