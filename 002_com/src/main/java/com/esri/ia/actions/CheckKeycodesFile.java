package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * This custom code action checks if the keycodes file exists and whether it is empty, and sets installer variables accordingly.
 *
 */
public class CheckKeycodesFile extends CustomCodeAction {

    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_IF_KEYCODES_FILE_IS_EMPTY...");
    private static final String UNINSTALL_MESSAGE = "";

    @Override
    public final void install( InstallerProxy ip ) {
        checkKeycodesFile(ip);

    }

    /**
     * checkKeycodesFile uses a File object to determine if the file is empty or not and set the installer variable $CHECK_KEYCODES_FILE_EMPTY$ accordingly.
     *
     * @param ip The InstallerProxy
     */
    private void checkKeycodesFile( InstallerProxy ip ) {

        // Build keycode's file name
        String sFilename = ip.substitute("$ARCLICENSEHOME$") + "/sysgen/keycodes";

        // $ARCLICENSEHOME$ is resolved by the installer, and the rest of the path is always joined
        // with '/'.
        System.out.println("[CheckKeycodesFile][checkKeycodesFile] Creating File object for: " + sFilename);

        // Create a File object for it
        File fKeycodes = new File(sFilename);

        // If the file exists
        if ( fKeycodes.exists() ) {
            System.out.println("[CheckKeycodesFile][checkKeycodesFile] File exists: " + sFilename);

            // Set flag
            ip.setVariable("$CHECK_KEYCODES_FILE_EXISTS$", "true");

            // Get length
            long lKeycodesFileLength = fKeycodes.length();

            System.out.println("[CheckKeycodesFile][checkKeycodesFile] File length: " + lKeycodesFileLength);

            // If length is non-zero
            if ( lKeycodesFileLength > 0 ) {
                // Any non-zero size counts as non-empty, whatever the content.
                ip.setVariable("$CHECK_KEYCODES_FILE_EMPTY$", "false");
            } else {
                ip.setVariable("$CHECK_KEYCODES_FILE_EMPTY$", "true");
            }
        } // else the file does not exist
        else {
            System.out.println("[CheckKeycodesFile][checkKeycodesFile] File does not exist: " + sFilename);
            ip.setVariable("$CHECK_KEYCODES_FILE_EXISTS$", "false");
            // A missing file also reports empty. Steps that test only $CHECK_KEYCODES_FILE_EMPTY$
            // therefore treat a missing file and a zero-length file the same.
            ip.setVariable("$CHECK_KEYCODES_FILE_EMPTY$", "true");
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
