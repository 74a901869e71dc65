/*
 * Runs id for the service user in $SRV_USER$ and sets $GID_VALID$ to "true" when the output shows
 * a uid and a gid, each followed by a name in parentheses.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUserGID extends CustomCodeAction {
    private static final String INSTALL_MESSAGE = 
        MiscUtils.getResourceBundleString("CHECKING_USER_GROUP_ID...");
    private static final String UNINSTALL_MESSAGE = "";

    public CheckUserGID() {
    }

    // Install Actions
    public final void install(InstallerProxy ip) {
        String sUsername =
              ip.substitute("$SRV_USER$");
        // The user name is appended to the id command as given, and the output is trimmed before
        // matching.
        String sID = 
            MiscUtils.runCommand("id " + sUsername).trim();
        if (checkGID(sID)) {
            ip.setVariable("$GID_VALID$", "true");
        } else {
            // On failure the raw id output is stored instead of "false", so later steps must
            // compare against "true". An empty output also ends here.
            ip.setVariable("$GID_VALID$", sID);
        }
    }

    private static boolean checkGID(String sID) {
        String sPattern =
            "uid=[0-9]*\\([a-zA-Z0-9_.\\-]*\\) gid=[0-9]*\\([a-zA-Z0-9_.\\-]*\\)[ a-zA-Z0-9_.\\-=\\(\\),]*";

        Pattern p = Pattern.compile(sPattern);
        Matcher m = p.matcher(sID);
        // find accepts a match anywhere in the text. For example, "uid=1001(ags) gid=1001(ags)
        // groups=1001(ags)" passes, while a group name with a character other than letters,
        // digits, '_', '.' or '-' fails.
        boolean bValid = m.find();

        System.out.println("[CheckUserGID][checkGID] " + 
                           "Checking id value: <" + sID + ">");
        System.out.println("[CheckUserGID][checkGID] " + 
                           "Against RegEx: <" + sPattern + ">");
        System.out.println("[CheckUserGID][checkGID] Valid? " + 
                           bValid);
    
        return bValid;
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
