/*
 * Sets $SOL_120050$ to "good" or "bad" from the showrev -p lines that mention patch 120050.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/*
 * This Interactive Actions code provides "CheckSolPatchLevel" which gives to the ArcGIS
 * Server Guided Install the ability to check the Solaris OS patch level related 
 * to patch 120050.
 */
public class CheckSolPatchLevel_120050 extends CustomCodeAction {
    private static final String INSTALL_MESSAGE =
        MiscUtils.getResourceBundleString("CHECKING_PATCH_LEVEL_-_SOLARIS_120050...");
    private static final String UNINSTALL_MESSAGE = "";

    public CheckSolPatchLevel_120050() {}

    // Install Actions

    public final void install(InstallerProxy ip) {
        String sResult = "bad";
        String sOutput = MiscUtils.runCommand(true, "showrev -p | grep 120050");
        // Empty output, meaning no matching line, counts as good. Only output that names revision
        // 03 or 04 can end as bad.
        if (!"".equals(sOutput)) {
            if (sOutput.contains("120050-03") 
                || sOutput.contains("120050-04")) {
                    
                sResult = "bad";
                // A listed 03 or 04 is overridden when a later revision is also listed: 05 through
                // 09 here, 10 through 24 in the next loop. For example, 120050-04 with 120050-12
                // gives good, while 04 alone, or 04 with 25, gives bad.
                for (int i = 5; i < 10; i++) {
                    if (sOutput.contains("120050-0" + String.valueOf(i))) {
                        sResult = "good";
                        break;
                    }
                }
                if (!"good".equals(sResult)) {
                    for (int i = 10; i < 25; i++) {
                        if (sOutput.contains("120050-" + String.valueOf(i))) {
                            sResult = "good";
                            break;
                        }
                    }
                }
            } else {
                // Output that mentions 120050 but neither revision 03 nor 04 is accepted.
                sResult = "good";
            }
        } else {
            sResult = "good";
        }
        ip.setVariable("$SOL_120050$", sResult);
    }

    public void uninstall(UninstallerProxy up) {
    }

    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }



}
