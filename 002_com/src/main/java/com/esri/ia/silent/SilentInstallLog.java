/*
 * Writes a silent-install result log at /tmp/<product>Silent.log when the installer runs this
 * action. install first moves aside or deletes any old log and creates an empty file. It then
 * fills a FileToListUtils list with a timestamp and either success or error lines taken from
 * installer variables, and writes the list back to the file. An error variable also logs a
 * CustomError and aborts the installation, while a failed file creation only logs an error. For
 * the server product the created file is finally handed to the service user.
 */
package com.esri.ia.silent;

import com.esri.ia.utils.FileToListUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserPrincipal;
import java.text.DateFormat;
import java.util.Date;

public class SilentInstallLog extends CustomCodeAction
{

  /**
   * Status text the installer shows while this action runs, looked up from the resource bundle
   * once when the class loads.
   */
  private static final String INSTALL_MESSAGE
    = MiscUtils.getResourceBundleString("WRITING_SILENT_INSTALL_LOG...");
  /**
   * uninstall does nothing, so it has no status text to show.
   */
  private static final String UNINSTALL_MESSAGE
    = "";

	public final void install(InstallerProxy ip)
	{
    System.out.println("[SilentInstallLog][install] Start");
    CustomError               error                 = (CustomError)
                                                       ip.getService(CustomError.class);
    String                    sProduct              = ip.substitute("$PRODUCT_NAME$");
    // The path depends only on the product name, e.g. "ArcGISServer" gives
    // /tmp/ArcGISServerSilent.log, so every run for the same product reuses this one file.
    String                    sSilentLogFile        = "/tmp/" +
                                                       sProduct + "Silent" + ".log";
    File                      fSilentLogFile        = new File(sSilentLogFile);
    boolean                   bFileCreated          = true;


    // Here we attempt to create the new log file and backup any existing file.
    if (fSilentLogFile.exists())
    {
      System.out.println("[SilentInstallLog][install] " +
                  sSilentLogFile + " already exists.");
      // Attempt to backup the file if it is writable.
      if (fSilentLogFile.canWrite())
      {
        // The previous log is kept as <log>.backup; only when the rename fails is the old file
        // deleted outright.
        if (fSilentLogFile.renameTo(new File(sSilentLogFile + ".backup")))
        {
          System.out.println("[SilentInstallLog][install] " +
                      sSilentLogFile + " renamed to " + sSilentLogFile +
                      ".backup.");
          // Log file backed up, now write a new blank one.
          try
          {
            // createNewFile returns false if something still exists at the path, and a false
            // result sends the action to the "could not create" branch below.
            bFileCreated = fSilentLogFile.createNewFile();
          }
          catch (IOException ioe)
          {
            // Cannot write to sSilentLogFile
            bFileCreated = false;
            ioe.printStackTrace();
          }
          System.out.println("[SilentInstallLog][install] " +
                      sSilentLogFile + " created after move.");
        }
        else
        {
          // Backup failed - simply overwrite the file.
          fSilentLogFile.delete();
          System.out.println("[SilentInstallLog][install] " +
                      sSilentLogFile + " deleted.");
          try
          {
            bFileCreated = fSilentLogFile.createNewFile();
          }
          catch (IOException ioe)
          {
            // Cannot write to sSilentLogFile
            bFileCreated = false;
            ioe.printStackTrace();
          }
          System.out.println("[SilentInstallLog][install] " +
                      sSilentLogFile + " created after deletion.");
        }
      }
    }
    else
    {
      try
      {
        bFileCreated = fSilentLogFile.createNewFile();
      }
      catch (IOException ioe)
      {
        // Cannot write to sSilentLogFile
        bFileCreated = false;
        ioe.printStackTrace();
      }
      System.out.println("[SilentInstallLog][install] " +
                  sSilentLogFile + " created.");
    }


    if (bFileCreated)
    {
      System.out.println("[SilentInstallLog][install] " +
                  "Writing to " + sSilentLogFile + ".");
      DateFormat          dfTimestamp         = DateFormat.getDateTimeInstance(
                                                              DateFormat.LONG,
                                                              DateFormat.MEDIUM);
      // nLines 0 reads the whole file; the file was just created empty, so the list starts empty
      // and the lines added below make up the entire log.
      FileToListUtils     ftlSilentLogFile    = new FileToListUtils(sSilentLogFile, 0);


      ftlSilentLogFile.addStringAtEnd(MiscUtils.getResourceBundleString("LOG_FILE_GENERATED_ON") + " " +
                                      dfTimestamp.format(new Date()));
      ftlSilentLogFile.addStringAtEnd("");

      // An empty $SILENT_ERROR$ means no error was recorded, so the success text is written; any
      // other value selects the error branch.
      if("".equals(ip.substitute("$SILENT_ERROR$")))
      {
        System.out.println("[SilentInstallLog][install] " +
                    "Writing success to " + sSilentLogFile + ".");
        ftlSilentLogFile.addStringAtEnd(MiscUtils.getResourceBundleString("SILENT_SETUP_WAS_SUCCESSFUL."));
        ftlSilentLogFile.addStringAtEnd("");
        ftlSilentLogFile.addStringAtEnd(ip.substitute("$SILENT_SUCCESS$"));
        // The second success line is optional and added only when its variable is non-empty; the
        // second error line below follows the same rule.
        if (!"".equals(ip.substitute("$SILENT_SUCCESS2$")))
        {
          ftlSilentLogFile.addStringAtEnd(ip.substitute("$SILENT_SUCCESS2$"));
        }
        ftlSilentLogFile.addStringAtEnd("");
        // listToFile overwrites the file with the list's lines and clears the list once written.
        ftlSilentLogFile.listToFile(sSilentLogFile);
        ftlSilentLogFile.emptyList();
      }
      else // Error
      {
        System.out.println("[SilentInstallLog][install] " +
                    "Writing an error to " + sSilentLogFile + ".");
        ftlSilentLogFile.addStringAtEnd("["                       +
                MiscUtils.getResourceBundleString("FATAL_ERROR_ENCOUNTERED")  +
                "] "                                                +
                 ip.substitute("$SILENT_ERROR$")
        );
        if (!"".equals(ip.substitute("$SILENT_ERROR2$")))
        {
          ftlSilentLogFile.addStringAtEnd("["                       +
                  MiscUtils.getResourceBundleString("FATAL_ERROR_ENCOUNTERED")  +
                  "] "                                                +
                  ip.substitute("$SILENT_ERROR2$")
          );
        }
        ftlSilentLogFile.addStringAtEnd("");
        ftlSilentLogFile.addStringAtEnd(MiscUtils.getResourceBundleString("PLEASE_CORRECT_THIS"
                                                              + "_ERROR_AND_RE"
                                                              + "-RUN_THE_SETUP.")
        );
        ftlSilentLogFile.addStringAtEnd("");
        ftlSilentLogFile.listToFile(sSilentLogFile);
        ftlSilentLogFile.emptyList();
        // The log is written before the error is raised and the installation aborted, so the
        // reason is already on disk when the run stops here.
        error.appendError("Silent Install Error", 96);
        error.setLogDescription("A silent error was logged at "
                                  + sSilentLogFile);
        error.log();
        ip.abortInstallation(-1);
      }
    }
    else
    {
      System.out.println("[SilentInstallLog][install] " +
                  "Could not create " + sSilentLogFile + ".");
      // Failing to create the log is reported but does not abort, so the install carries on
      // without a log file.
      error.appendError("Silent Install Error", 96);
      error.setLogDescription(MiscUtils.getResourceBundleString("COULD_NOT_CREATE_NEW_SILENT"
                                                    + "_INSTALL_LOG_FILE_AT")
                                + ": "
                                + sSilentLogFile);
      error.log();
    }


    // Give the server user ownership of the silent log file.
    if (sProduct.equals("ArcGISServer"))
    {
      // Ownership changes only for the ArcGISServer product and only when the file was created, so
      // the user named by $SRV_USER$ becomes its owner.
      if (bFileCreated)
      {
        System.out.println("[SilentInstallLog][install] Setting owner: "
                    + "chown "
                    +  ip.substitute("$SRV_USER$")
                    + " "
                    + sSilentLogFile);

        // Set the owner of <silent log file> to $SRV_USER$.
        try
        {
          Path          pSilentLogFile  = fSilentLogFile.toPath();
          // A user name the platform cannot find raises an IOException, caught below, which leaves
          // the owner unchanged and does not stop the action.
          UserPrincipal upSrvUser       = pSilentLogFile.getFileSystem()
                                            .getUserPrincipalLookupService()
                                            .lookupPrincipalByName(ip.substitute("$SRV_USER$"));
          Files.setOwner(pSilentLogFile, upSrvUser);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }
    System.out.println("[SilentInstallLog][install] Finish");
	}

	/**
	 * Nothing is undone on uninstall, so the log file stays where it is.
	 */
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
