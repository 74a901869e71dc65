/*
 * On Solaris, sets $Z_SOL10_USER_BIN_WRITABLE$ to false when the long listing of /usr/bin/ lacks
 * the owner write bit. On any other system the variable keeps its default of true.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckUserBinWritable extends CustomCodeAction {
    private static final String INSTALL_MESSAGE = 
        MiscUtils.getResourceBundleString("CHECKING_/USR/BIN/_PERMISSIONS...");
    private static final String UNINSTALL_MESSAGE = "";

    public CheckUserBinWritable() {
    }

    // Install Actions
    public final void install(InstallerProxy ip) {
        // Default is writable permissions
        ip.setVariable("$Z_SOL10_USER_BIN_WRITABLE$", "true");

        // os.name is matched exactly against "Solaris" and "SunOS". Any other value skips the
        // check and leaves the default true.
        String sOS = 
            System.getProperty("os.name");

        System.out.println("[CheckUserBinWritable][install] OS = " + 
                           sOS);

        if ("Solaris".equals(sOS) || "SunOS".equals(sOS)) {
            System.out.println("[CheckUserBinWritable][install] Checking /usr/bin/writability...");
            // Index 2 of the ls -ld mode string is the owner write character. In "drwxr-xr-x" it
            // is 'w', so the directory counts as writable. In "dr-xr-xr-x" it is '-', which sets
            // the variable to false.
            String sPermissions = 
                MiscUtils.runCommand("ls -ld /usr/bin/");
            // writable looks like:
            //         012345678901234567890
            // drwxr-xr-x   2    root       ...
            // drwxrwxr-x   3 nobody        ...
            if ("w".equals(sPermissions.substring(2, 3))) {
                System.out.println("[CheckUserBinWritable][install] " +
                                   "/usr/bin/ is writable.");
            } else {
                ip.setVariable("$Z_SOL10_USER_BIN_WRITABLE$", "false");
                System.out.println("[CheckUserBinWritable][install] " +
                                   "/usr/bin/ not writable.");
            }
        }
    }

    // Uninstall Actions
    public void uninstall(UninstallerProxy up) {
    }

    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }



}
