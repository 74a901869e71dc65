package com.esri.ia.actions;

import com.esri.ia.utils.DiskCostMgr;
import com.esri.ia.utils.MergeModuleManager;
import com.esri.ia.utils.MergeModuleManagerDevKit;
import com.esri.ia.utils.MergeModuleManagerServer;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class CalcDiskCost calculates the disk cost of the install. It also makes
 * sure that all of the disk cost for merge modules are included in the
 * required disk space before continuing the GUI install
 */
public class CalcDiskCost extends CustomCodeAction {

    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CALCULATING_DISK_COST...");
    private static final String UNINSTALL_MESSAGE = "";
    private static final int BYTES_TO_KILOBYTES = 1024;
    /**
     * Byte corrections returned by calcInstallDirExtraCosts and added to the installer's own
     * required space. A negative value lowers the total.
     */
    private static final long BYTES_ENGINE_FUDGE_FACTOR = -117650227; // Correction for the engine disk cost (about 117 MB subtracted)
    private static final long BYTES_SDKCPP_FUDGE_FACTOR = -126951096; // Correction for the SDKCPP disk cost (about 126 MB subtracted)
    private static final long BYTES_SDKJAVA_FUDGE_FACTOR = 89506447; // Correction for the SDKJAVA disk cost
    private static final long BYTES_LM_LINUX_FUDGE_FACTOR = -100000000; // Correction for the LM disk cost on Linux (100 MB subtracted)
    private static final long BYTES_LM_SOLARIS_FUDGE_FACTOR = -40000000; // Correction for the LM disk cost on other platforms (40 MB subtracted)

    public final void install(InstallerProxy ip) {
        System.out.println("[CalcDiskCost][install] Start");
        long nKBytesAvailInstallDir = 0;			// Available space (KB) of targetted Install Dir partition
        long nKBytesAvailEngineHome = 0;			// Available space (KB) of targetted RT Home dir partition
        long nKBytesAvailDevKitHome = 0;			// Available space (KB) of targetted DevKit Home dir partition

        long nKBytesNeededInstallDir = 0;			// Required space (KB) on mounted partition for Install Dir
        long nKBytesNeededDevKit = 0;				// Required space (KB) on mounted partition for DevKit Home Dir
        long nKBytesNeededEngine = 0;				// Required space (KB) on mounted partition for Engine (RT) Home Dir

        String sTxtMsg = "";						// Disk Space Report Text Message (in the event of error)

        // Turn off the disk space check of ZeroG
        ip.setVariable("$CHECK_DISK_SPACE$", "OFF");

        // Determine install and engine home dirs
        String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");                   // Target Install Dir
        boolean bIncludeEngine = true;											    // Include Engine (dev kit) Runtime
        if ("FALSE".equals(ip.substitute("$ZC_INCLUDE_ENGINE$"))) {
            bIncludeEngine = false;
        }
        String sEngineHome = ip.substitute("$Z_ENGINE_HOME$");                      // Target Engine Dir
        // An empty Engine home falls back to the install dir. Both then share a mount point, so
        // the Engine cost is folded into the install dir below.
        if (("").equals(sEngineHome)) {
            sEngineHome = sInstallDir;
        }
        // Merge Module get disk cost in bytes
        if (bIncludeEngine == true) {
            // getDiskCost gives bytes, and integer division truncates, so 1,500 bytes becomes 1
            // KB.
            nKBytesNeededEngine = MergeModuleManager.getDiskCost(ip) / BYTES_TO_KILOBYTES;
        }

        boolean bIncludeDevKit = MergeModuleManagerDevKit.bProductContainsDevKit(ip);
        String sDevKitHome = ip.substitute("$Z_DEVKIT_HOME$");                      // Target DevKit Dir (if specified)
        if (("").equals(sDevKitHome)) {
            sDevKitHome = ip.substitute("$DEVKIT_INSTALL_DIR$");
        }
        if (bIncludeDevKit == true) {
            nKBytesNeededDevKit = MergeModuleManagerDevKit.getDiskCost(ip) / BYTES_TO_KILOBYTES;
        }

        // Do the key work
        try {
            // Disk space needed by the Installation Directory

            nKBytesNeededInstallDir = 0;
            // Helper scripts for DiskCostMgr and checkDiskUsage are taken from the tools dir on
            // the media, not from the target system.
            String sToolsDir = ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/$PRODUCT_NAME$/tools");

            // All three managers can throw IOException. Any failure jumps to the catch block,
            // leaving the later available values at 0.
            DiskCostMgr mgrInstall = new DiskCostMgr(sInstallDir, sToolsDir);
            nKBytesAvailInstallDir = mgrInstall.getAvailableSpace();

            DiskCostMgr mgrEngine = new DiskCostMgr(sEngineHome, sToolsDir);
            nKBytesAvailEngineHome = mgrEngine.getAvailableSpace();

            DiskCostMgr mgrDevKit = new DiskCostMgr(sDevKitHome, sToolsDir);
            nKBytesAvailDevKitHome = mgrDevKit.getAvailableSpace();

            // If RT and DevKit homes are same, then add value of DevKit-to-be-installed to Engine and reset DevKit value
            if (mgrEngine.getMountPoint().equals(mgrDevKit.getMountPoint())) {
                nKBytesNeededEngine += nKBytesNeededDevKit;
                nKBytesNeededDevKit = 0;
            }
            // If install dir and engine dir are same, then add value of Engine-to-be-installed to Install dir and reset Engine value
            if (mgrInstall.getMountPoint().equals(mgrEngine.getMountPoint())) {
                nKBytesNeededInstallDir += nKBytesNeededEngine;
                nKBytesNeededEngine = 0;
            }
            // If install dir and DevKit dir are same, then add value of DevKit-to-be-installed to Install dir and reset DevKit value
            if (mgrInstall.getMountPoint().equals(mgrDevKit.getMountPoint())) {
                nKBytesNeededInstallDir += nKBytesNeededDevKit;
                nKBytesNeededDevKit = 0;
            }

            // This has to run before the next assignment, which adds the installer's own figure to
            // nKBytesNeededInstallDir. At this point it holds only the Engine and DevKit kilobytes
            // folded in above, since it was reset to 0 earlier. Those kilobytes are turned back
            // into bytes here, so 500 KB becomes 512,000.
            ip.setVariable("$DEVELOPER_DISK_SPACE_ADDITIONAL$", Long.toString(nKBytesNeededInstallDir * BYTES_TO_KILOBYTES));

            InstallerResources ir = (InstallerResources) ip.getService(InstallerResources.class);
            // Bytes in, kilobytes out. The extras can be negative (the corrections), which can
            // make the result smaller than the installer's own figure.
            nKBytesNeededInstallDir += (ir.getRequiredDiskSpace() + calcInstallDirExtraCosts(ip)) / BYTES_TO_KILOBYTES;

            // The kilobyte values are multiplied back by 1024 for display, so the displayed bytes
            // are always a multiple of 1024.
            ip.setVariable("$CUSTOM_REQUIRED_DISK_SPACE$", formatByteString(nKBytesNeededInstallDir * BYTES_TO_KILOBYTES)); // set a new variable replacing previous required disk space
            ip.setVariable("$CUSTOM_AVAILABLE_DISK_SPACE$", formatByteString(nKBytesAvailInstallDir * BYTES_TO_KILOBYTES)); // set a new variable replacing previous available disk space

            System.out.println("[CalcDiskCost] Install Dir             : " + sInstallDir);
            System.out.println("[CalcDiskCost] Install Dir KB available: " + nKBytesAvailInstallDir);
            System.out.println("[CalcDiskCost] Install Dir KB needed   : " + nKBytesNeededInstallDir);
            System.out.println("[CalcDiskCost] Engine Home Dir         : " + sEngineHome);
            System.out.println("[CalcDiskCost] Engine Home KB available: " + nKBytesAvailEngineHome);
            System.out.println("[CalcDiskCost] Engine Home KB needed   : " + nKBytesNeededEngine);
            System.out.println("[CalcDiskCost] DevKit Home Dir         : " + sDevKitHome);
            System.out.println("[CalcDiskCost] DevKit Home KB available: " + nKBytesAvailDevKitHome);
            System.out.println("[CalcDiskCost] DevKit Home KB needed   : " + nKBytesNeededDevKit);

            // Report Out-of-Disk-Space problem if any location needs more space than is available
            if (nKBytesNeededInstallDir > nKBytesAvailInstallDir || nKBytesNeededEngine > nKBytesAvailEngineHome || nKBytesNeededDevKit > nKBytesAvailDevKitHome) {
                sTxtMsg = MiscUtils.getResourceBundleString("THIS_INSTALLATION_REQUIRES_MORE_DISK_SPACE_THAN_IS_CURRENTLY_AVAILABLE.") + "\n\n" + MiscUtils.getResourceBundleString("REQUIRED") + ":" + "\n";
                System.out.println("[CalcDiskCost][install] This installation requires more disk space than is currently available.");

                // The REQUIRED and AVAILABLE lists use the same three conditions in the same
                // order, so their lines pair up by mount point.
                if (nKBytesNeededInstallDir > nKBytesAvailInstallDir) {
                    sTxtMsg += "   " + nKBytesNeededInstallDir + " KB" + "\t\t" + mgrInstall.getMountPoint() + "\n";
                }
                if (nKBytesNeededEngine > nKBytesAvailEngineHome) {
                    sTxtMsg += "   " + nKBytesNeededEngine + " KB" + "\t\t" + mgrEngine.getMountPoint() + "\n";
                }
                if (nKBytesNeededDevKit > nKBytesAvailDevKitHome) {
                    sTxtMsg += "   " + nKBytesNeededDevKit + " KB" + "\t\t" + mgrDevKit.getMountPoint() + "\n";
                }

                sTxtMsg += "\n" + MiscUtils.getResourceBundleString("AVAILABLE") + ":" + "\n";

                if (nKBytesNeededInstallDir > nKBytesAvailInstallDir) {
                    sTxtMsg += "   " + nKBytesAvailInstallDir + " KB" + "\t\t" + mgrInstall.getMountPoint() + "\n";
                }
                if (nKBytesNeededEngine > nKBytesAvailEngineHome) {
                    sTxtMsg += "   " + nKBytesAvailEngineHome + " KB" + "\t\t" + mgrEngine.getMountPoint() + "\n";
                }
                if (nKBytesNeededDevKit > nKBytesAvailDevKitHome) {
                    sTxtMsg += "   " + nKBytesAvailDevKitHome + " KB" + "\t\t" + mgrDevKit.getMountPoint() + "\n";
                }
                sTxtMsg += "\n" + MiscUtils.getResourceBundleString("PLEASE_FREE_THE_NECESSARY_SPACE_TO_PROCEED_WITH_THE_INSTALLATION._OTHERWISE,_SELECT_CANCEL_TO_CANCEL_THE_INSTALLATION.");
                // The status is set only when space is short. When everything fits, the variable
                // is left as it was.
                ip.setVariable("$ZC_OUT_OF_DISK_SPACE_STATUS$", "outofspace");
            }
        } catch (IOException ioe) {
            // The values logged are whatever had been computed before the exception. Values not
            // yet reached are still 0.
            System.out.println("[CalcDiskCost] Install Dir             : " + sInstallDir);
            System.out.println("[CalcDiskCost] Install Dir KB available: " + nKBytesAvailInstallDir);
            System.out.println("[CalcDiskCost] Install Dir KB needed   : " + nKBytesNeededInstallDir);
            System.out.println("[CalcDiskCost] Engine Home Dir         : " + sEngineHome);
            System.out.println("[CalcDiskCost] Engine Home KB available: " + nKBytesAvailEngineHome);
            System.out.println("[CalcDiskCost] Engine Home KB needed   : " + nKBytesNeededEngine);
            System.out.println("[CalcDiskCost] DevKit Home Dir         : " + sDevKitHome);
            System.out.println("[CalcDiskCost] DevKit Home KB available: " + nKBytesAvailDevKitHome);
            System.out.println("[CalcDiskCost] DevKit Home KB needed   : " + nKBytesNeededDevKit);

            sTxtMsg = MiscUtils.getResourceBundleString("AN_ERROR_HAS_OCCURRED_CALCULATING_THE_AVAILABLE_DISK_SPACE.") + "\n\n" + MiscUtils.getResourceBundleString("THIS_INSTALLATION_HAS_THE_FOLLOWING_DISK_SPACE_REQUIREMENTS:") + "\n";

            sTxtMsg += "\n" + MiscUtils.getResourceBundleString("APPLICATION:") + "\n";
            sTxtMsg += "   " + nKBytesNeededInstallDir + " " + MiscUtils.getResourceBundleString("KB") + "\t\t" + sInstallDir + "\n";

            // If the engine is included but its cost is zero, report an estimate instead
            if (bIncludeEngine == true && nKBytesNeededEngine == 0) {
                sTxtMsg += "\n" + MiscUtils.getResourceBundleString("RUNTIME_(ESTIMATED):") + "\n";
                sTxtMsg += "   " + MiscUtils.getResourceBundleString("600_KB") + "\t\t" + sEngineHome + "\n";
            } else if (bIncludeEngine == true) {
                sTxtMsg += "\n" + MiscUtils.getResourceBundleString("RUNTIME:") + "\n";
                sTxtMsg += "   " + nKBytesNeededEngine + " " + MiscUtils.getResourceBundleString("KB") + "\t\t" + sEngineHome + "\n";
            }

            // If the devkit is included but its cost is zero, report an estimate instead
            if (bIncludeDevKit == true && nKBytesNeededDevKit == 0) {
                sTxtMsg += "\n" + MiscUtils.getResourceBundleString("DEVKIT_(ESTIMATED):") + "\n";
                sTxtMsg += "   " + MiscUtils.getResourceBundleString("600_KB") + "\t\t" + sDevKitHome + "\n";
            } else if (bIncludeDevKit == true) {
                sTxtMsg += "\n" + MiscUtils.getResourceBundleString("DEVKIT:") + "\n";
                sTxtMsg += "   " + nKBytesNeededDevKit + " " + MiscUtils.getResourceBundleString("KB") + "\t\t" + sDevKitHome + "\n";
            }

            sTxtMsg += "\n" + MiscUtils.getResourceBundleString("PLEASE_ENSURE_THAT_THE_NECESSARY_SPACE_EXISTS_PRIOR_TO_PROCEEDING_WITH_THE_INSTALLATION.");
            ip.setVariable("$ZC_OUT_OF_DISK_SPACE_STATUS$", "error");
        }
        // Always set. It is an empty string when there is no shortage and no error.
        ip.setVariable("$ZC_OUT_OF_DISK_SPACE_TXT$", sTxtMsg);
        System.out.println("[CalcDiskCost][install] Finish");
    }

    public void uninstall(UninstallerProxy up) {
    }

    public final String getInstallStatusMessage() {
        return INSTALL_MESSAGE;
    }

    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }

    /**
     * calcInstallDirExtraCosts determines the extra disk cost in bytes for the
     * install dir that is not part of the installer's own required disk space,
     * such as documentation, plus product-specific corrections.
     */
    public final long calcInstallDirExtraCosts(InstallerProxy ip) {
        System.out.println("[CalcDiskCost][calcInstallDirExtraCosts] Start");
        String sProductName = ip.substitute("$PRODUCT_NAME$");
        String sToolsDir = ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/$PRODUCT_NAME$/tools");
        long nBytes = 0;
        // Java ADF: Get extra disk cost in bytes for documentation and server
        if (sProductName.equalsIgnoreCase("ArcGISServerJavaADF")) {
            // The checkDiskUsage output is parsed as a kilobyte count and multiplied by 1024.
            // Output that is not a number throws NumberFormatException, which is not an
            // IOException.
            long nDocBytes = (BYTES_TO_KILOBYTES * Long.parseLong(MiscUtils.runCommand(
                    "sh '" + sToolsDir + "/checkDiskUsage' '" + ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/Documentation") + "'")));
            System.out.println("[CalcDiskCost] ServerJADF Doc Bytes: " + nDocBytes);
            long nServerBytes = MergeModuleManagerServer.getDiskCost(ip);
            nBytes = nDocBytes + nServerBytes;
        }
        // ArcIMS: Get extra disk cost in bytes for documentation, uninstallers, and Manager estimates
        if (sProductName.equalsIgnoreCase("ArcIMS")) {
            String sCompList = ip.substitute("$Z_COMPONENTS_TO_INSTALL$");
            // Fixed paddings in bytes. They are all well under the int range, and the additions to
            // nBytes are done in long.
            int sizePaddingIMSMgrLibs = 6900000;
            int sizePaddingIMSunInstallers = 47000000;
            int sizePaddingIMSWebsiteDir = 55300000;

            // The uninstaller padding is always added for ArcIMS, whatever components are
            // selected.
            nBytes += sizePaddingIMSunInstallers;

            // Get size of the documentation and add it to the install footprint
            long nDocBytes = (BYTES_TO_KILOBYTES * Long.parseLong(MiscUtils.runCommand(
                    "sh '" + sToolsDir + "/checkDiskUsage' '" + ip.substitute("$lax.nl.env.exact_case.CD_ROOT$/Documentation") + "'")));
            System.out.println("[CalcDiskCost] ArcIMS Doc Bytes: " + nDocBytes);
            nBytes += nDocBytes;

            // Website and Manager libraries when MgrApps is selected
            if (sCompList.indexOf("MgrApps") != -1) {
                nBytes += (sizePaddingIMSWebsiteDir + sizePaddingIMSMgrLibs);
            }
        }
        // Product-specific corrections of the disk cost
        if (sProductName.equalsIgnoreCase("LicenseManager")) {
            // Linux gets one correction and every other platform gets the Solaris one.
            if (MiscUtils.platformEquals("Linux")) {
                nBytes = BYTES_LM_LINUX_FUDGE_FACTOR;
            } else {
                nBytes = BYTES_LM_SOLARIS_FUDGE_FACTOR;
            }
        } else if (sProductName.equalsIgnoreCase("ArcGISEngineRT")) {
            nBytes = BYTES_ENGINE_FUDGE_FACTOR;
        }

        if (sProductName.equalsIgnoreCase("ArcObjectsSDKCPP")) {
            nBytes = BYTES_SDKCPP_FUDGE_FACTOR;
        }

        if (sProductName.equalsIgnoreCase("ArcObjectsSDKJava")) {
            nBytes = BYTES_SDKJAVA_FUDGE_FACTOR;
        }

        System.out.println("[CalcDiskCost][calcInstallDirExtraCosts] Finish");
        return nBytes;
    }

    /**
     * The long argument is autoboxed. The pattern has no fraction digits and uses the default
     * locale's grouping separator, so 1234567 becomes "1,234,567" followed by the BYTES text in a
     * US locale.
     */
    private String formatByteString(Long nBytesLong) {
        String sByteString = "";
        Double nBytes = new Double(nBytesLong.doubleValue());
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern("###,###,###,###");
        sByteString = df.format(nBytes) + " " + MiscUtils.getResourceBundleString("BYTES");
        return sByteString;
    }
}
