/*
 * Runs pre-install checks of the host system and reports each problem by setting an installer
 * variable to a localized message and logging an error through MiscUtils. install always checks
 * the user's home directory. For three named products only, it runs the checkRequirements script
 * and scans the log it writes for OS and OpenGL failures, then looks in xdpyinfo output for a
 * 24-bit TrueColor visual. For two of those products it also looks for a Fortran runtime library.
 * The script's log is loaded once into a FileToListUtils list and read by evaluateOS and then
 * evaluateOpenGL, so the script must run before either scan.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.FileToListUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.text.MessageFormat;

public class AnalyzeSystemRequirements extends CustomCodeAction {
    /**
     * Resolved once from the resource bundle when the class loads, and returned as is by
     * getInstallStatusMessage.
     */
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("EVALUATING_SYSTEM_REQUIREMENTS...");
    private static final String UNINSTALL_MESSAGE = "";
    /**
     * Number of characters examined after each "visual id:" marker in xdpyinfo output. Both
     * "TrueColor" and "24 planes" must fall inside this window for a visual to count.
     */
    private static final int XDPY_PADDING = 100;

    public AnalyzeSystemRequirements() {
    }

    public final void install(InstallerProxy ip) {
        System.out.println("[AnalyzeSystemRequirements][install] Start");

        // The internal $PRODUCT_NAME$ is compared below, while the user-facing messages elsewhere
        // use $PRODUCT_NAME_VISIBLE$.
        String sProductName = ip.substitute("$PRODUCT_NAME$");
        System.out.println("[AnalyzeSystemRequirements][install] Product=" + sProductName);

        // Runs for every product, before and independent of the product-specific checks.
        checkUserHome(ip);

        if ((sProductName.equals("ArcGISEngineRT")) ||
            (sProductName.equals("ArcReader")) ||
            (sProductName.equals("LicenseManager"))) {

            // Order matters here. evaluateGFortran runs after this and writes the same
            // $ZC_SYSREQ_TXT$ variable, so a missing-library message replaces any requirements
            // message set here.
            evaluateMainWinRequirements(ip);
            evaluateTrueColor24(ip);

            if ((sProductName.equals("ArcGISEngineRT")) ||
                (sProductName.equals("ArcReader"))) {
                evaluateGFortran(ip);
            }
        }

        System.out.println("[AnalyzeSystemRequirements][install] Finish");
    }

    /**
     * <checkUserHome> checks if the user has a writable home directory.
     *
     * @param ip
     *      - the Installer Proxy
     */
    public final void checkUserHome(InstallerProxy ip) {
        System.out.println("[AnalyzeSystemRequirements][checkUserHome] Start");

        String sUserHome = System.getProperty("user.home");

        // A missing directory and a directory without write permission both lead to the same
        // message.
        if (!(new File(sUserHome).isDirectory()) || !(new File(sUserHome).canWrite())) {

            System.out.println("[AnalyzeSystemRequirements][checkUserHome] " + sUserHome + " is not writable!");
            // MessageFormat inserts the home path into the bundle pattern. The same formatted text
            // goes both to the installer variable and to the error log.
            ip.setVariable("$ZC_USERHOME_TXT$",
                           MessageFormat.format(MiscUtils.getResourceBundleString("USER_HOME_DIRECTORY_IS_NOT_WRITABLE"),
                                                sUserHome));
            MiscUtils.logError(ip, "AnalyzeSystemRequirements",
                               MessageFormat.format(MiscUtils.getResourceBundleString("USER_HOME_DIRECTORY_IS_NOT_WRITABLE"),
                                                    sUserHome),
                               98);
        } else {
            System.out.println("[AnalyzeSystemRequirements][checkUserHome] " + sUserHome + " exists and is writable!");
        }

        System.out.println("[AnalyzeSystemRequirements][checkUserHome] Finish");
    }


    /**
     * Alerts the user if libgfortran.so.3 is missing, advising them to
     * consult with their sys admin to install it.
     */
    public final void evaluateGFortran(InstallerProxy ip) {

        System.out.println("[AnalyzeSystemRequirements][evaluateGFortran] Start");
        // Only this one fixed path is checked, and only for existence; its architecture is not
        // inspected.
        String sGFortranLib = "/usr/lib/libgfortran.so.3";
        String sStatusMsg = "";
        String sProductName = ip.substitute("$PRODUCT_NAME_VISIBLE$");

        if (!(new File(sGFortranLib).exists())) {
            System.out.println("[AnalyzeSystemRequirements][evaluateGFortran] " + sGFortranLib + " not found!");
            // Built as bundle text, visible product name, bundle text, a blank line, then the
            // library path followed by bundle text.
            sStatusMsg = MiscUtils.getResourceBundleString("SETUP_HAS_DETECTED_THAT_YOUR_SYSTEM_MAY_NOT_MEET_SYSTEM_REQUIREMENTS._THE_FOLLOWING_MISSING_LIBRARY_IS_REQUIRED_FOR") +
                         " " + sProductName + " " + MiscUtils.getResourceBundleString("TO_FUNCTION_PROPERLY._PLEASE_CONTACT_YOUR_SYSTEM_ADMINISTRATOR_OR_INSTALL_THE_MISSING_PACKAGE(S)_THAT_PROVIDE_THIS_LIBRARY.") +
                         "\n\n" + sGFortranLib + " " +MiscUtils.getResourceBundleString("WAS_NOT_FOUND.");
            ip.setVariable("$ZC_SYSREQ_TXT$", sStatusMsg);
            MiscUtils.logError(ip, "AnalyzeSystemRequirements",
                               MiscUtils.getResourceBundleString("SYSTEM_DOES_NOT_MEET_SYSTEM_REQUIREMENTS"),
                               98);
        }

        System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] Finish");
    }

    /**
     * <evaluateMainWinRequirements> runs the checkRequirements script and
     * evaluates its log to determine whether or not the system meets
     * the minimum system requirements for Unix.
     *
     * @param ip
     *      - the Installer Proxy
     */
    public final void evaluateMainWinRequirements(InstallerProxy ip) {
        System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] Start");

        String sStatusMsg;
        // The default failure text below is built before any check runs, and is used unless the
        // HP-UX branch replaces it.
        String sProductName = ip.substitute("$PRODUCT_NAME_VISIBLE$");

        // Default message for failed OS Requirements
        sStatusMsg = sProductName +
                     " " + MiscUtils.getResourceBundleString("SETUP_HAS_DETECTED_THAT_YOUR_SYSTEM_MAY_NOT_MEET_SYSTEM_REQUIREMENTS._IF_SYSTEM_REQUIREMENTS_ARE_NOT_SATISFIED") +
                     ", " +
                     sProductName + " " + MiscUtils.getResourceBundleString("MAY_NOT_INSTALL_CORRECTLY.") +
                     "\n\n" + MiscUtils.getResourceBundleString("VIEW_THE_FOLLOWING_LOG_FILE_FOR_DETAILS_REGARDING_SYSTEM_REQUIREMENTS.") +
                     "\n\n" + MiscUtils.getResourceBundleString("LOG_FILE") + ": $HOME/ArcGIS_MWSysReq.log";
        // Both flags start true, so a missing log leaves them passing. An OS failure also skips
        // the OpenGL scan and leaves bOpenGLisOK true, so only a check that actually ran can force
        // the failure branch.
        boolean bOSisOK = true;
        boolean bOpenGLisOK = true;

        // checkRequirements is expected in the mwTools directory under the media root and the
        // internal product name.
        String sSrcDir = ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/$PRODUCT_NAME$/mwTools");

        // Log file written by checkRequirements.
        String sName = ip.substitute("$UNIX_USER_HOME$/ArcGIS_MWSysReq.log");

        //---------------------------------------------------------------------
        // ZC_SYSREQ_TXT - Status Message for OS Requirements
        //---------------------------------------------------------------------
        //
        // Requirements are checked by running the script
        // checkRequirements and evaluating the output.

        MiscUtils.runCommand(true, "sh " + sSrcDir + "/checkRequirements " + sName);

        // If the script wrote no log, no variable is set and nothing is logged, so the system is
        // treated as passing.
        if (new File(sName).exists()) {

            System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] ArcGIS_MWSysReq.log found at: " +
                               sName);

            // The list holds the log's lines, which both evaluateOS and evaluateOpenGL walk from
            // index 0.
            FileToListUtils ftlLogFile = new FileToListUtils(sName, 0);

            // Run through the log file and evaluate OS.

            bOSisOK = evaluateOS(ftlLogFile);
            System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] OS pass? " + bOSisOK);

            // OpenGL is evaluated only after the OS and patch checks pass.
            if (bOSisOK) {
                bOpenGLisOK = evaluateOpenGL(ftlLogFile, ip);
                System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] OpenGL pass? " +
                                   bOpenGLisOK);

                // evaluateOpenGL returns false on HP-UX before reading the log. So on HP-UX with a
                // passing OS, this branch always swaps in manual instructions to run
                // checkRequirements as root, and the failure branch below always runs.
                if (!bOpenGLisOK && MiscUtils.platformEquals("HPUX")) {
                    sStatusMsg = sProductName +
                                 " Setup is unable to verify the version of OpenGL on your system. If system requirements are not satisfied, " +
                                 sProductName +
                                 " may not install correctly. To manually verify  that your system meets OpenGL requirements,\n   - open another window\n   - log in as root\n   - execute the following command:\n       " +
                                 sSrcDir + "/checkRequirements\n\n";
                }
            }

            if (!bOSisOK || !bOpenGLisOK) {
                // Status message
                ip.setVariable("$ZC_SYSREQ_TXT$", sStatusMsg);
                MiscUtils.logError(ip, "AnalyzeSystemRequirements",
                                   MiscUtils.getResourceBundleString("SYSTEM_DOES_NOT_MEET_SYSTEM_REQUIREMENTS"),
                                   98);
                System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] System does not meet System Requirements");
            }

            // Clears the loaded lines once both scans have read them.
            ftlLogFile.emptyList();
        } else {
            System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] ArcGIS_MWSysReq.log not found at: " +
                               sName);
        }

        System.out.println("[AnalyzeSystemRequirements][evaluateMainWinRequirements] Finish");
    }

    /**
     * <evaluateOS> Checks whether OS and patches meet requirements.
     * NOTE: You must run checkRequirements first!
     *
     * @param ftlLogFile
     *      - the output text file of checkRequirements
     * @return
     *      - true or false.
     */
    public final boolean evaluateOS(FileToListUtils ftlLogFile) {

        System.out.println("[AnalyzeSystemRequirements][evaluateOS] Start");

        // Stays true unless an unskipped line names a failing OS version or patch set.
        boolean bOK = true;

        String sLine;

        // Run through the log file and evaluate.
        for (int i = 0; i < ftlLogFile.getSize(); i++) {
            sLine = ftlLogFile.getStringAt(i);

            // Skip lines reporting PASSED or WARNING.
            if ((sLine.indexOf("PASSED") > 0) ||
                (sLine.indexOf("WARNING") > 0)) {
                continue;
            }

            // Check OS Version
            if (sLine.indexOf("OS Version") > -1) {

                // Found the OS Version. This test failed.
                System.out.println("[AnalyzeSystemRequirements][evaluateOS] " + "OS Version failed: " + sLine);

                bOK = false;

                // The scan stops at the first failing line, so later lines are not read.
                break;
            }

            // Check OS Patches
            if (sLine.indexOf("OS patches") > -1) {

                // Found the OS Patches. This test failed.
                System.out.println("[AnalyzeSystemRequirements][evaluateOS] " + "Patch level failed: " + sLine);

                bOK = false;

                break;
            }
        } // End For all lines in the log file.

        System.out.println("[AnalyzeSystemRequirements][evaluateOS] OS Version and Patch level passed.");

        System.out.println("[AnalyzeSystemRequirements][evaluateOS] Finish");

        return bOK;
    }


    /**
     * <evaluateOpenGL> Checks whether OpenGL meets requirements.
     * NOTE: You must run checkRequirements first!
     *
     * @param ftlLogFile
     *      - the output text file of checkRequirements
     * @return
     *      - true or false.
     */
    public final boolean evaluateOpenGL(FileToListUtils ftlLogFile,
                                        InstallerProxy ip) {

       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] Start");

       // Always true for AIX; always false for HP-UX.
       if (MiscUtils.platformEquals("AIX")) {
           return true;
       } else if (MiscUtils.platformEquals("HPUX")) {
           return false;
       }

       String sLine;

       // Run through the log file and evaluate.
       for (int i = 0; i < ftlLogFile.getSize(); i++) {
           sLine = ftlLogFile.getStringAt(i);

           // Skip lines reporting PASSED or WARNING.
           if ((sLine.indexOf("PASSED") > 0) ||
               (sLine.indexOf("WARNING") > 0)) {
               continue;
           }

           // Check OpenGL
           if (sLine.indexOf("OpenGL") > -1) {

               // Found OpenGL. This test failed.
               System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " + "OpenGL failed: " + sLine);
               return false;
           }

           // Check OpenGL Patches
           if (sLine.indexOf("Product patches") > -1) {

               // Found the OpenGL Patches. This test failed.
               System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " + "OpenGL patches failed: " + sLine);
               return false;
           }
       }

       // Set $Z_64BIT_LINUX_HAS_32BIT_OPENGL$ to true if linux is 64-bit and
       //   32-bit GL libraries are found.

       if (MiscUtils.platformEquals("Linux")) {
           // The uname output is searched for "x86_64" or "amd64". On any other architecture the
           // 32-bit GL variable is left untouched.
           String sProcResult = MiscUtils.runCommand(true, "uname -pim");
           if (sProcResult.contains("x86_64") || sProcResult.contains("amd64")) {

               // 64-bit...
               boolean bFound = false;
               ip.setVariable("$Z_64BIT_LINUX_HAS_32BIT_OPENGL$", "");  // clear the variable in case.
               String sFilename = "";

               // First possibility.
               if (!bFound) {
                   // Three candidate paths are tried in order, each only while no 32-bit copy has
                   // been found. A file counts when the output of "file -L" (which follows
                   // symlinks) contains "32-bit". For example, if /usr/lib/libGL.so.1 qualifies,
                   // the other two paths are not examined.
                   sFilename = "/usr/lib/libGL.so.1";
                   System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL]" +
                                      "Checking filename: " + sFilename);

                   if (new File(sFilename).exists()) {
                       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                          sFilename + " exists.");
                       if (MiscUtils.runCommand(true, "file -L " + sFilename).contains("32-bit")) {
                           System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                              sFilename + " is 32-bit.");
                           bFound = true;
                       }

                   } else {
                       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                          sFilename + " does not exist.");
                   }
               }

               // Second possibility.
               if (!bFound) {
                   // Second candidate, checked only if the first path was absent or not 32-bit.
                   sFilename = "/usr/lib/libGL.so";
                   System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL]" +
                                      "Checking filename: " + sFilename);

                   if (new File(sFilename).exists()) {
                       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                          sFilename + " exists.");
                       if (MiscUtils.runCommand(true, "file -L " + sFilename).contains("32-bit")) {
                           System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                              sFilename + " is 32-bit.");
                           bFound = true;
                       }

                   } else {
                       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                          sFilename + " does not exist.");
                   }
               }

               // Check a third place.
               if (!bFound) {
                   // Last candidate, under the X11R6 library directory.
                   sFilename = "/usr/X11R6/lib/libGL.so.1";
                   System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL]" +
                                      "Checking filename: " + sFilename);

                   if (new File(sFilename).exists()) {
                       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                          sFilename + " exists.");
                       if (MiscUtils.runCommand(true, "file -L " + sFilename).contains("32-bit")) {
                           System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                              sFilename + " is 32-bit.");
                           bFound = true;
                       }

                   } else {
                       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] " +
                                          sFilename + " does not exist.");
                   }
               }

               // On 64-bit Linux the variable therefore always ends as "true" or "false", never
               // left empty.
               if (bFound) {
                   ip.setVariable("$Z_64BIT_LINUX_HAS_32BIT_OPENGL$", "true");
               } else {
                   ip.setVariable("$Z_64BIT_LINUX_HAS_32BIT_OPENGL$", "false");
               }
           }
       }

       System.out.println("[AnalyzeSystemRequirements][evaluateOpenGL] Finish");

       // Reached on platforms other than AIX and HP-UX when no OpenGL failure line was found.
       return true;
    }

    public final void evaluateTrueColor24(InstallerProxy ip) {
        System.out.println("[AnalyzeSystemRequirements][evaluateTrueColor24] Start");

        String sCmd = "";
        // Each platform has its own xdpyinfo location. Linux falls back from the X11R6 path to
        // /usr/bin/xdpyinfo when the first file does not exist.
        if (MiscUtils.platformEquals("Solaris")) {
           sCmd = "/usr/openwin/bin/xdpyinfo";
        } else if (MiscUtils.platformEquals("HPUX")) {
            sCmd = "/usr/contrib/bin/X11/xdpyinfo";
        } else if (MiscUtils.platformEquals("AIX")) {
            sCmd = "/usr/bin/X11/xdpyinfo";
        } else if (MiscUtils.platformEquals("Linux")) {
            sCmd = "/usr/X11R6/bin/xdpyinfo";
            if (!(new File(sCmd).exists())) {
                sCmd = "/usr/bin/xdpyinfo";
            }
        }

        // Is 24-bit truecolor on?
        boolean bTrueColor24 = isTrueColor24XdpyInfo(MiscUtils.runCommand(sCmd));

        // A missing 24-bit TrueColor visual only sets a warning variable and logs an error here;
        // no other step depends on it within this class.
        if (!bTrueColor24) {
            String sProductName = ip.substitute("$PRODUCT_NAME_VISIBLE$");
            String sStatusMsg;

            // Built as visible product name and bundle text, a blank line, then advice that also
            // names the product.
            sStatusMsg = sProductName + " " +
                         MiscUtils.getResourceBundleString("SETUP_HAS_DETECTED_THAT_YOUR_SYSTEM_MAY_NOT_BE_SET_TO_DISPLAY_24-BIT_TRUECOLOR_GRAPHICS.") +
                         "\n\n" +
                         MiscUtils.getResourceBundleString("FOR_BEST_RESULTS_USING") + " " + sProductName + ", " +
                         MiscUtils.getResourceBundleString("CONTACT_YOUR_SYSTEM_ADMINISTRATOR_TO_VERIFY_THAT_YOUR_SYSTEM_CAN_DISPLAY_GRAPHICS_IN_24-BIT_TRUECOLOR_MODE.");

            ip.setVariable("$ZC_COLORDEPTH_TXT$", sStatusMsg);
            MiscUtils.logError(ip, "AnalyzeSystemRequirements",
                               MiscUtils.getResourceBundleString("SYSTEM_MAY_NOT_SUPPORT_24-BIT_TRUECOLOR_GRAPHICS"),
                               98);

            System.out.println("[AnalyzeSystemRequirements][evaluateTrueColor24] System may not support 24-bit TrueColor graphics.");
        }

        System.out.println("[AnalyzeSystemRequirements][evaluateTrueColor24] Finish");
    }

    /**
     * <isTrueColor24XdpyInfo> checks for 24-bit true color.
     *
     * @param sOutput - the text output from xdpyinfo.
     * @return boolean - true if system has 24-bit true color.
     */
    public final boolean isTrueColor24XdpyInfo(String sOutput) {

        System.out.println("[AnalyzeSystemRequirements][isTrueColor24XdpyInfo] Start");

        // Both flags are returned together, so the result is true only when one visual has both
        // properties.
        boolean b24 = false;
        boolean bTrueColor = false;

        String sSub = "";

        // For example, output containing "visual id: 0x21 class: TrueColor depth: 24 planes" puts
        // both strings in the first window, so the loop breaks and true is returned. If no "visual
        // id:" appears, the loop never runs and false is returned.
        int nIndex = sOutput.indexOf("visual id:");

        while (nIndex != -1) {
            // The window starts at the marker and spans XDPY_PADDING characters, so it may reach
            // into the text of the following visual.
            sSub = sOutput.substring(nIndex, nIndex + XDPY_PADDING);

            // Both flags describe this one visual, so a TrueColor visual of another depth and a
            // 24-plane visual of another class do not add up to a match.
            bTrueColor = false;
            b24 = false;

            if (sSub.indexOf("TrueColor") != -1) {
                bTrueColor = true;
            }

            if (sSub.indexOf("24 planes") != -1) {
                b24 = true;
            }

            // Stops at the first visual with both properties; later visuals cannot change the
            // result.
            if (b24 && bTrueColor) {
                break;
            }

            // The search resumes one character past the current marker to find the next visual.
            // When none remain, indexOf returns -1 and the flags from the last visual examined
            // decide the result.
            nIndex = sOutput.indexOf("visual id:", nIndex + 1);
        }

        System.out.println("[AnalyzeSystemRequirements][isTrueColor24XdpyInfo] TrueColor & 24-bit? " + (b24 && bTrueColor));

        System.out.println("[AnalyzeSystemRequirements][isTrueColor24XdpyInfo] Finish");

        return b24 && bTrueColor;
    }

    /**
     * No uninstall work is done by this action.
     */
    public final void uninstall(UninstallerProxy up) {

    }

    /**
     * Gives the installer the bundle text resolved when the class loaded.
     */
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    /**
     * Returns the empty uninstall text, matching the empty uninstall method.
     */
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
