package com.esri.ia.actions;

import com.esri.ia.utils.FileToListUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * CheckForRegErr is a custom code action that checks the registry log files for
 * errors and reports them in the log file.
 *
 */
public class CheckForRegErr extends CustomCodeAction {

    /**
     * Resolved once when the class loads, so every run reuses the same localized text.
     */
    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_FOR_REGISTRATION_ERRORS...");
    private static final String UNINSTALL_MESSAGE = "";

    /**
     * The install method will execute checks on certain log files of the registry process and record any possible errors or problems
     * in the installer log file.
     *
     * @param ip The Installer
     */
    @Override
    public final void install( InstallerProxy ip ) {
        // Each log is checked on its own, and each failing log adds its own error entries to the
        // installer log.
        checkRegistrationLogFile(ip, ip.substitute("$USER_INSTALL_DIR$/.Setup/$PRODUCT_NAME$_registration.log"));
        checkRegistrationLogFile(ip, ip.substitute("$USER_INSTALL_DIR$/.Setup/regfile-convert-import.log"));
    }

    /**
     * checkRegistrationLogFile checks the registry's log files. It searches the log file for any lines that contain Fatal Error or an
     * unsuccessful import and if found, logs the error in the installer's log file.
     *
     * @param ip The Installer
     * @param sLogFile The name of the log file.
     */
    public static final void checkRegistrationLogFile( InstallerProxy ip, String sLogFile ) {

        System.out.println("[CheckForRegErr][checkRegistrationLogFile] Checking " + sLogFile);

        String sLine = "";
        boolean bSuccess = false;
        boolean bError = false;

        File fLogFile = new File(sLogFile);
        // A missing log file is skipped without any message to the installer log.
        if ( fLogFile.exists() ) {
            FileToListUtils ftlLogFile = new FileToListUtils(sLogFile, 0);

            for ( int i = 0; i < ftlLogFile.getSize(); i++ ) {
                sLine = ftlLogFile.getStringAt(i);

                // Look for "successfully"
                if (sLine.indexOf("successfully") >= 0) {
                    bSuccess = true;
                    System.out.println("[CheckForRegErr][checkRegistrationLogFile] Found a successful import.");
                }

                // Look for "Fatal Error"
                if (sLine.indexOf("Fatal Error") >= 0) {
                    // The reported line number is the zero-based loop index, so the first line of
                    // the file is reported as 0.
                    bError = true;

                    // Log error for the line
                    MiscUtils.logError(ip, "CheckForRegistrationErrors", MiscUtils.getResourceBundleString("ERROR_FOUND_ON_LINE") + " " + i + " " + MiscUtils.getResourceBundleString("IN_FILE") + " " + sLogFile + ": " + sLine, 97);
                }
            }

            // Release file contents
            ftlLogFile.emptyList();

            // If no successful import was found or an error occurred -> log an error
            if(!bSuccess || bError) {
                // Raised when any line held "Fatal Error" or no line held "successfully". An empty
                // log therefore always reports a failed import. This summary appears once per
                // file, however many error lines were found.
                MiscUtils.logError(ip, "CheckForRegistrationErrors", MiscUtils.getResourceBundleString("UNSUCCESSFUL_REGISTRY_IMPORT_FOUND_IN_LOGFILE") + " " + sLogFile + ". " + MiscUtils.getResourceBundleString("ENSURE_THAT_ALL_SYSTEM_REQUIREMENTS_AND_PREREQUISITES_HAVE_BEEN_MET_BEFORE_REINSTALLING._PLEASE_CONTACT_ESRI_SUPPORT_FOR_ANY_FURTHER_ASSISTANCE."), 96);
            }
        }
    }

    @Override
    public void uninstall( UninstallerProxy up ) {
    } // no operation

    @Override
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    @Override
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
