/*
 * Sets $SRV_USER_HOME_EXISTS$ to "true" when a shell can cd into the home directory of the user in
 * $SRV_USER$, and to "false" otherwise.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.regex.Pattern;

public class CheckUserHome extends CustomCodeAction {
    private static final String INSTALL_MESSAGE = 
        MiscUtils.getResourceBundleString("CHECKING_USER_HOME_EXISTS...");
    private static final String UNINSTALL_MESSAGE = "";
    private static final Pattern USER_NAME_PATTERN =
        Pattern.compile("[a-zA-Z0-9_.\\-]+");

    public CheckUserHome() {
    }

    // Install Actions
    public final void install(InstallerProxy ip) {
        String sUser =
              ip.substitute("$SRV_USER$");
        
        // Only names made of letters, digits, '_', '.' and '-' are placed in the shell command. A
        // null or non-matching name is reported as having no home, and no command is run.
        boolean bValidName = sUser != null &&
            USER_NAME_PATTERN.matcher(sUser).matches();
        if (bValidName) {
            MiscUtils.runCommand(true, "cd ~" + sUser);
        }
        // The && keeps getExitCode from being read when no command ran. When it is read, it is
        // used as the result of the cd above, so no other runCommand call may come between the
        // two.
        if (bValidName && MiscUtils.getExitCode() == 0) {
            System.out.println("[CheckUserHome][install] " +
                               "User home exists for " + sUser);
            ip.setVariable("$SRV_USER_HOME_EXISTS$", "true");
        } else {
            System.out.println("[CheckUserHome][install] " +
                               "User home does NOT exist for " + sUser);
            ip.setVariable("$SRV_USER_HOME_EXISTS$", "false");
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
