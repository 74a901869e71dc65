package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks every ancestor of $USER_INSTALL_DIR$ and sets $CHECK_DIR_PERMS$ to "valid" or "invalid".
 * On "invalid" it also records the first failing directory and its three-digit mode.
 */
public class CheckDirectoryPermissions extends CustomCodeAction {

    private final static String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_DIRECTORY_PERMISSIONS...");
    private static final String UNINSTALL_MESSAGE = "";

    @Override
    public final void install(com.zerog.ia.api.pub.InstallerProxy ip) {
        String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");

        System.out.println ("[CheckDirectoryPermissions][install] Install Directory: " + sInstallDir);

        List<String> vInstallDirParents = getParentDirs(sInstallDir);

        checkPermissions(ip, vInstallDirParents);
    }


    // Give a directory, return a list of all subsequent parent directories
    // (up to root)
    private static List<String> getParentDirs(String sInstallDir) {
        // The list runs from the given path up to the root: "/opt/arcgis/server" yields
        // "/opt/arcgis/server", "/opt/arcgis", "/opt", "/". The install directory itself is
        // checked too.
        List<String> vInstallDirParents = new ArrayList<>(40);

        String sParents = sInstallDir;

        while (sParents != null) {
            vInstallDirParents.add(sParents);
            System.out.println ("[CheckDirectoryPermissions][getParentDirs] Install Dir Parents: " + sParents);
            // getParent returns null once the root is reached, which ends the loop.
            sParents = new File(sParents).getParent();
        }

        return vInstallDirParents;
    }


    private static void checkPermissions(com.zerog.ia.api.pub.InstallerProxy ip, List<String> vInstallDirParents) {
        List<String> vInstallDirParentsPermissions = new ArrayList<>(40);

        boolean bInvalid = false;
        String  sInvalidDir = "";
        Integer iPerm = null;
        String  sResult = "";
        String  sPerms = "";

        // Populate permission array
        for (int i = 0; i < vInstallDirParents.size(); ++i) {
            // Does the parent exist?
            if (new File(vInstallDirParents.get(i)).exists()) {
                // Each path adds exactly one entry, which keeps this list index-aligned with
                // vInstallDirParents; the later loops depend on that. The first field of "ls -ld"
                // looks like "drwxr-x--x", and dropping the type letter leaves the nine mode
                // characters plus any trailing marker, which parsePermissions ignores.
                sResult = MiscUtils.runCommand("ls -ld " + UserAdd.shellQuote(vInstallDirParents.get(i)));

                // Skip the leading file type character and stop at the first space
                vInstallDirParentsPermissions.add(sResult.substring(1,sResult.indexOf(" ")));
                System.out.println("[CheckDirectoryPermissions][checkPermissions] Permissions of " + vInstallDirParents.get(i) + ": " + vInstallDirParentsPermissions.get(i));
            } else {
                System.out.println ("[CheckDirectoryPermissions][checkPermissions] " + vInstallDirParents.get(i) + " does not exist, setting permission to rwxrwxrwx");
                // A missing directory counts as fully open, so it can never be reported.
                vInstallDirParentsPermissions.add("rwxrwxrwx");
            }
        }

        // Now parse out permission array into "traditional" numerical form
        for (int i = 0; i < vInstallDirParents.size(); ++i)
        {
            sPerms = vInstallDirParentsPermissions.get(i);
            vInstallDirParentsPermissions.set(i, parsePermissions(sPerms));
        }

        // If any permission is invalid (less than 711, or a digit without the execute bit), set our
        // variable and stop at the first invalid directory; the root directory is not checked

        for (int i = 0; i < vInstallDirParentsPermissions.size(); ++i)
        {
            // Convert String into an equivalent Integer
            iPerm=Integer.valueOf(vInstallDirParentsPermissions.get(i));

            // The mode is compared as a decimal number, not octal. 755 and 711 pass, 700 fails for
            // being below 711, and 750 and 744 fail for a digit without the execute bit. "/" is exempt.
            if (((iPerm < 711) || !(iPerm.toString().matches("[1357]{3}"))) && !("/".equals(vInstallDirParents.get(i))))
            {
                bInvalid = true;
                sInvalidDir = vInstallDirParents.get(i);
                System.out.println ("[CheckDirectoryPermissions][checkPermissions] Invalid permission " + iPerm + " found on: " + sInvalidDir);
                break;
            }
        }

        if (bInvalid)
        {
            ip.setVariable("$CHECK_DIR_PERMS$", "invalid");
            ip.setVariable("$CHECK_DIR_PERMS_BAD$", sInvalidDir);
            // iPerm still holds the failing mode because the loop breaks right after reading it.
            ip.setVariable("$CHECK_DIR_PERMS_BAD_VALUE$", iPerm);
        } else {
            ip.setVariable("$CHECK_DIR_PERMS$", "valid");
            System.out.println("[CheckDirectoryPermissions][checkPermissions] All permissions are valid.");
        }
    }

    /**
     * Turns a nine-character symbolic mode into three octal digits, so "rwxr-x--x" becomes "751".
     * Characters past the ninth are not read.
     */
    private static String parsePermissions(String sPerms) {
        System.out.println ("[CheckDirectoryPermissions][parsePermissions] Permission[String][PreParsed]: " + sPerms);

        StringBuilder sPermission = new StringBuilder(9);

        // First, convert input string to 1 or 0
        for (int i = 0; i < 9; ++i) {
            // Uppercase S or T marks setuid, setgid or sticky without execute, so it counts as 0.
            // Lowercase s or t includes execute and counts as 1, like r, w and x.
            if ((sPerms.charAt(i) == '-') || (sPerms.charAt(i) == 'S') || (sPerms.charAt(i) == 'T')) {
                sPermission.append('0');
            } else {
                sPermission.append('1');
            }
        }

        // The third digit holds the bits for others.
        int iOwner=0, iGroup=0, iOthers=0;

        if (sPermission.charAt(0) == '1') {
            iOwner = iOwner + 4;
        }

        if (sPermission.charAt(1) == '1') {
            iOwner = iOwner + 2;
        }

        if (sPermission.charAt(2) == '1') {
            iOwner = iOwner + 1;
        }

        if (sPermission.charAt(3) == '1') {
            iGroup = iGroup + 4;
        }

        if (sPermission.charAt(4) == '1') {
            iGroup = iGroup + 2;
        }

        if (sPermission.charAt(5) == '1') {
            iGroup = iGroup + 1;
        }

        if (sPermission.charAt(6) == '1') {
            iOthers = iOthers + 4;
        }

        if (sPermission.charAt(7) == '1') {
            iOthers = iOthers + 2;
        }

        if (sPermission.charAt(8) == '1') {
            iOthers = iOthers + 1;
        }

        // Okay, we converted our string to a numeric form, now convert it to a string again

        String sUnixPermission =  String.valueOf(iOwner) + String.valueOf(iGroup) + String.valueOf(iOthers);

        System.out.println ("[CheckDirectoryPermissions][parsePermissions] Permission[String][Parsed]: " + sUnixPermission);

        return sUnixPermission;
    }

    @Override
    public void uninstall(com.zerog.ia.api.pub.UninstallerProxy up) {
        // do nothing
    }

    @Override
    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    @Override
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
