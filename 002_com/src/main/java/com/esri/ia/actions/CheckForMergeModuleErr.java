/*
 * Finds problems left in the engine setup logs after merge modules were installed and registered,
 * reporting each through MiscUtils.logError. install reads Z_ENGINE_HOME from the property file
 * and passes that home's .Setup log paths to the two checkers, choosing which registration logs
 * apply from $PRODUCT_NAME$. checkLogFile scans the merge module log for nonzero warning or error
 * counts. checkRegistrationLogFile flags failure lines and also requires a success line. Both
 * checkers ignore a log that is missing or was last modified too long ago, so logs left by older
 * installs are not judged.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.FileToListUtils;
import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.PropFileUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Checks log files to see if there were any errors in installing the merge
 * module, or registering anything. The registration log files are checked for
 * failure lines, and if no line reports success an error is reported as well.
 */
public class CheckForMergeModuleErr extends CustomCodeAction {

    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_FOR_MERGE_MODULE_ERROR...");
    private static final String UNINSTALL_MESSAGE = "";

    public final void install(InstallerProxy ip) {
        // Check the merge module install log and the registration logs
        String sPropFile = MiscUtils.getESRIPropFilePath(ip);
        // Every log path below is built from this engine home, except the ArcGISServer log, which
        // lives under the install directory.
        String sEngineHome = PropFileUtils.getProperty(sPropFile, "Z_ENGINE_HOME");
        checkLogFile(ip, sEngineHome + "/.Setup/Engine_InstallLog.log");
        // The four listed products skip the shared registration.log; every other product,
        // including those checked below, also has it checked.
        if (!(ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServerJavaADF")
                || ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcIMSJavaADF")
                || ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcObjectsSDKCPP")
                || ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcObjectsSDKJava"))) {
            checkRegistrationLogFile(ip, sEngineHome + "/.Setup/registration.log");
        }
        // MOLE, Military Analyst and AGS have their own registration log files
        if (ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("MOLE")) {
            checkRegistrationLogFile(ip, sEngineHome + "/.Setup/MOLE_registration.log");
        }
        if (ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("MilitaryAnalyst")) {
            checkRegistrationLogFile(ip, sEngineHome + "/.Setup/MilitaryAnalyst_registration.log");
        }

        if (ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServer")) {
            String sAGSHome = ip.substitute("$USER_INSTALL_DIR$");
            checkRegistrationLogFile(ip, sAGSHome + "/.Setup/ArcGISServer_registration.log");
        }


    }

    
    public final void checkLogFile(InstallerProxy ip, String sLogFile) {
        System.out.println("[CheckForMergeModuleErr][checkLogFile] Checking " + sLogFile);
        String sLine = "";
        FileToListUtils ftlLogFile;
        File fLogFile;

        fLogFile = new File(sLogFile);
        if (fLogFile.exists()==true) {
            long nCurrentTime = System.currentTimeMillis();
            // 1,500,000 ms is 25 minutes; a file dated in the future gives a negative difference
            // and is still scanned.
            if (nCurrentTime - fLogFile.lastModified() < 1500000) {
                ftlLogFile = new FileToListUtils(sLogFile, 20);
                for (int i = 0; i < ftlLogFile.getSize(); i++) {
                    sLine = ftlLogFile.getStringAt(i);
                    // A count line that does not start with 0 means problems were reported
                    if ((sLine.indexOf("WARNINGS") > 0)
                            || (sLine.indexOf("NONFATAL ERRORS") > 0)
                            || (sLine.indexOf("FATAL ERRORS") > 0)) {
                        // "0 WARNINGS" passes while "3 FATAL ERRORS" or "10 WARNINGS" is reported;
                        // the break below means one log yields at most one error.
                        if (sLine.charAt(0) != '0') {
                            MiscUtils.logError(ip, "CheckForMergeModuleErr", MiscUtils.getResourceBundleString("ERROR_INSTALLING_MERGE_MODULE._CHECK_FILE") + " " + sLogFile, 97);
                            break; // Jump out of for loop
                        }
                    }
                }
                ftlLogFile.emptyList();
            }// 25 minutes
        }
    }

    
    /**
     * Static, so it can be called without an action instance; unlike checkLogFile it reports every
     * bad line instead of stopping at the first.
     */
    public static final void checkRegistrationLogFile(InstallerProxy ip, String sLogFile) {
        System.out.println("[CheckForMergeModuleErr][checkRegistrationLogFile] Checking " + sLogFile);
        // Report each failure line, and report an error if no line reports success
        String sLine = "";
        FileToListUtils ftlLogFile;
        File fLogFile;
        boolean bSuccess = false;
        long nCurrentTime = 0L;

        fLogFile = new File(sLogFile);
        if (fLogFile.exists()==true) {
            nCurrentTime = System.currentTimeMillis();
            // 15,000,000 ms is 250 minutes, ten times the window used for the merge module log.
            if (nCurrentTime - fLogFile.lastModified() < 15000000) {
                ftlLogFile = new FileToListUtils(sLogFile, 0);
                for (int i = 0; i < ftlLogFile.getSize(); i++) {
                    sLine = ftlLogFile.getStringAt(i);
                    // Matching is by case-sensitive substring, which is why several spellings of
                    // abort and segmentation fault are listed.
                    if ((sLine.indexOf("failed") >= 0)
                            || (sLine.indexOf("Abort") >= 0)
                            || (sLine.indexOf("abort") >= 0)
                            || (sLine.indexOf("Segmentation Fault") >= 0)
                            || (sLine.indexOf("Segmentation fault") >= 0)
                            || (sLine.indexOf("segmentation fault") >= 0)
                            || (sLine.indexOf("fatal IO error") >= 0)
                            || (sLine.indexOf("Connection reset by peer") >= 0)) {
                        // The number reported is the zero-based list index i.
                        MiscUtils.logError(ip, "CheckForRegistrationErrors", MiscUtils.getResourceBundleString("ERROR_FOUND_ON_LINE_NUMBER") + " " + i + " " + MiscUtils.getResourceBundleString("IN_FILE") + " " + sLogFile + ": " + sLine, 97);
                    // continue reporting all errors found in the log file
                    }

                    // The success marker depends on the product, compared case-sensitively: the
                    // five named products need "successfully", all others "succeed" (the two words
                    // do not contain each other).
                    String sToCheck = "succeed";
                    String sProduct = ip.substitute("$PRODUCT_NAME$");
                    if ((sProduct.equals("ArcGISEngineRT")) || (sProduct.equals("ArcReader")) || (sProduct.equals("ArcGISServer")) || (sProduct.equals("MOLE")) || (sProduct.equals("MilitaryAnalyst"))) {
                        sToCheck = "successfully";
                    }

                    // One matching line anywhere sets success, even when failure lines were also
                    // reported above.
                    if (sLine.indexOf(sToCheck) >= 0) {
                        bSuccess = true;
                    }
                }
                ftlLogFile.emptyList();

                // If no line reported success, the registration failed
                if (bSuccess == false) {
                    MiscUtils.logError(ip, "CheckForRegistrationErrors", MiscUtils.getResourceBundleString("REGISTRATION_PROCESS_FAILED._ENSURE_THAT_ALL_SYSTEM_REQUIREMENTS_AND_PREREQUISITES_HAVE_BEEN_MET_BEFORE_REINSTALLING._PLEASE_CONTACT_ESRI_SUPPORT_FOR_ANY_FURTHER_ASSISTANCE."), 96);
                }
            }// 250 minutes
        }
    }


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
