/*
 * Finds the free space and mount point for a directory by running a checkDiskSpace shell script
 * from a tools directory and parsing its output in the constructor. runDfCommand first walks up to
 * the nearest existing parent, since the target may not exist yet, and stores the script's output.
 * The constructor then splits that output on ": " separators.
 */
package com.esri.ia.utils;

import java.io.IOException;

public class DiskCostMgr
{
  private long                  lAvailableSpace;
  private String                sDfOutput       = "";
  private String                sMountPoint     = "";

  public DiskCostMgr(String sDirectoryName,
                     String sToolsDir) throws IOException
  {
    // Do not check a disk if path was not specified.
    if ("".equals(sDirectoryName))
    {
      // An empty path leaves available space at 0 and the mount point empty, and no script is run.
      return;
    }
    // Run the checkDiskSpace script on <directory>.
    runDfCommand(sDirectoryName, sToolsDir);
    if ("".equals(sDfOutput))
    {
      throw new IOException("DiskCostMgr: Could not " +
                                             "determine available space.");
    }

    // Parse output from the checkDiskSpace script.
    int nAvailableSpaceIndex  = sDfOutput.indexOf(": ");
    // Searching from just past the first ": " finds the second one, which precedes the mount
    // point.
    int nMountPointIndex      = sDfOutput.indexOf(
                                              ": ",
                                              nAvailableSpaceIndex + 1);
    String sSpace = "";
    // The space is the text between the first ": " and "Mount"; e.g. output "Free: 500 Mount:
    // /opt" gives "500" and mount point "/opt". A non-numeric value makes parseLong throw
    // NumberFormatException.
    sSpace = sDfOutput.substring(nAvailableSpaceIndex + 2,
                                 sDfOutput.indexOf("Mount")).trim();
    if (!"".equals(sSpace))
    {
      setAvailableSpace(Long.parseLong(sSpace));
    }
    setMountPoint(sDfOutput.substring(nMountPointIndex + 1).trim());

    // Confirm space was correctly parsed.
    if ("".equals(sSpace) || "".equals(sSpace))
    {
        throw new IOException("DiskCostMgr: Could not " +
                                               "determine available space.");
    }
  }

  public final long getAvailableSpace()
  {
    return lAvailableSpace;
  }

  public final void setAvailableSpace(long availableSpace)
  {
    lAvailableSpace = availableSpace;
  }

  public final String getMountPoint()
  {
    return sMountPoint;
  }

  public final void setMountPoint(String mountPoint)
  {
    sMountPoint = mountPoint;
  }

  //----------------------------------------------------------------------------
  //                           INTERNAL METHODS                                //
  //----------------------------------------------------------------------------
  public final void runDfCommand(String sDirectory, String sToolsDir)
  {
    // Get parent directory if it does not exist.
    String sParentDir = FileUtils.getValidParentDir(sDirectory);
    // Reset first so output from an earlier call cannot survive into this one.
    sDfOutput = "";
    sDfOutput = MiscUtils.runCommand(false,
              "sh '" + sToolsDir + "/checkDiskSpace' '" + sParentDir + "'");
  }
}
