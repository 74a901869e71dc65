/*
 * Validates installer settings and prepares the file selection at install time. In a silent
 * install, the response values for install directory, install set and runtime mode are checked
 * first. The install-type variable then picks full, partial or product setup in
 * MergeModuleManager, and finally the merge directory and the selected ZIP files are verified.
 * Interactive installs go straight to product setup and the last two checks. Each failed check
 * sets the shared static bError, and only a silent install is aborted, with exit code 1.
 */
package com.esri.ia.actions;

import com.esri.ia.utils.FileUtils;
import com.esri.ia.utils.MergeModuleManager;
import com.esri.ia.utils.MergeModuleUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.List;

public class VerifyInstallProperties extends CustomCodeAction {

    private static final String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("VERIFYING_INSTALL_PROPERTIES...");

    private static final String UNINSTALL_MESSAGE = "";

    /**
     * Shared by install and the three public static validators; the code here only ever sets it to
     * true, so a failure stays recorded for as long as the class is loaded.
     */
    private static boolean bError = false;

    @Override
    public final void install(InstallerProxy ip) {


        boolean bSilent = false;

        // Silent mode is any UI value containing "SILENT" in uppercase, matched as a substring.
        if (ip.substitute("$INSTALLER_UI$").indexOf("SILENT") > -1) {
            bSilent = true;
        }

        if (bSilent) {
            // On success the directory check copies $INSTALL_DIR$ into $USER_INSTALL_DIR$;
            // validation failures do not stop the later steps, they only set bError.
            verifyInstallDirectory(ip);
            verifyInstallType(ip);
            verifyMWRuntimeMode(ip);
        }


        // If we are doing a SILENT install, take the value set for
        // $ENGINE_INSTALL_TYPE$ and then call one of:
        // MergeModuleManager.setFullInstall(ip)
        // MergeModuleManager.setPartialInstall(ip)
        // MergeModuleManager.setProductInstall(ip)
        // These will setup the relevent variables for the install.
        if (bSilent) {

            String sEngineInstallType = ip.substitute("$ENGINE_INSTALL_TYPE$");

            // An empty type means a product-only install; a non-empty value other than Full or
            // Partial, compared ignoring case, calls none of the three setups.
            if ("".equals(sEngineInstallType)) {
                MergeModuleManager.setProductInstall(ip);
            } else if (sEngineInstallType.equalsIgnoreCase("Full")) {
                MergeModuleManager.setFullInstall(ip);
            } else if (sEngineInstallType.equalsIgnoreCase("Partial")) {
                MergeModuleManager.setPartialInstall(ip);
            }
        } else {
            MergeModuleManager.setProductInstall(ip);
        }


        // Now check that the merge module directories are okay
        // (not needed for LicenseManager).
        // -------------------------------------
        String sProduct = ip.substitute("$PRODUCT_NAME$");

        boolean bMergeDirOK;

        // The license manager counts as having a valid merge directory without running the check.
        if (sProduct.equalsIgnoreCase("LicenseManager")) {
            bMergeDirOK = true;
        } else {
            bMergeDirOK = MergeModuleUtils.verifyMergeDir(ip);
        }

        if (!bMergeDirOK) {
            bError = true;
        }


        // Do all the originally selected ZIP files
        // exist in the file array that we have built?
        // --------------------------------
        boolean bAllZipsAccountedFor = MergeModuleManager.verifyZipFiles(ip);

        if (!bAllZipsAccountedFor) {
            bError = true;
        }


        // CLEANUP
        // -------
        if (bError && bSilent) {
            // In an interactive install bError is left set but nothing aborts here.
            ip.abortInstallation(1);
        }
    }


    /**
     * Checks run in order and stop at the first failure, so only one directory error is logged,
     * each with code 96; e.g. "Opt/x" fails on the leading slash before the case check runs.
     */
    public static void verifyInstallDirectory(InstallerProxy ip) {

        String sInstallDir = ip.substitute("$INSTALL_DIR$");

        System.out.println("[VerifyInstallProperties][verifyInstallDirectory]"
                + " Installation directory: " + sInstallDir);

        if ("".equals(sInstallDir)) {
            MiscUtils.logError(ip, "VerifySilentProperties",
                    MiscUtils.getResourceBundleString("INSTALL_DIR_NOT_PROVIDED."),
                    96);
            bError = true;
        } else if (sInstallDir.charAt(0) != '/') {
            MiscUtils.logError(ip, "VerifySilentProperties",
                    MiscUtils.getResourceBundleString("INSTALL_DIR_MUST_START_WITH_A") + " '/'.",
                    96);
            bError = true;
        } else if (!sInstallDir.equals(sInstallDir.toLowerCase())) {
            MiscUtils.logError(ip, "VerifySilentProperties",
                    MiscUtils.getResourceBundleString("INSTALL_DIRECTORY_CANNOT_CONTAIN_UPPERCASE_LETTERS."),
                    96);
            bError = true;
        } else if ("/".equals(FileUtils.getValidParentDir(sInstallDir))) {
            MiscUtils.logError(  ip, "VerifySilentProperties",
                    MiscUtils.getResourceBundleString("INSTALL_DIRECTORY_COULD_NOT_BE_CREATED."),
                    96);
            bError = true;
        } else {
            ip.setVariable("$USER_INSTALL_DIR$", ip.substitute("$INSTALL_DIR$"));
        }
    }


    public static void verifyInstallType(InstallerProxy ip) {

        // Now get valid installation sets for the installer and check against them
        InstallerResources ir = (InstallerResources) ip.getService(InstallerResources.class);
        List<?> vInstallSets = ir.getInstallSets();
        String sInstallType = ip.substitute("$INSTALL_TYPE$");

        System.out.println("[VerifyInstallProperties][verifyInstallType]"
                + " Installation type: " + sInstallType);

        String sSetName = "";
        boolean bSetFound = false;

        for (int i = 0; i < vInstallSets.size(); i++) {
            sSetName = vInstallSets.get(i).toString();

            System.out.println("[VerifyInstallProperties][verifyInstallType]"
                    + " Install Set " + i + ": " + sSetName);

            if (sSetName.equalsIgnoreCase(sInstallType)) {
                bSetFound = true;
                ir.setChosenInstallSet(sSetName);
                break;
            }
        }

        if (!bSetFound) {
            MiscUtils.logError(ip, "VerifySilentProperties",
                    MiscUtils.getResourceBundleString("INVALID_INSTALL_TYPE"),
                    96);
            bError = true;
        }
    }



    public static void verifyMWRuntimeMode(InstallerProxy ip) {

        String sProduct = ip.substitute("$PRODUCT_NAME$");

        // These products need no runtime mode and return without setting $Z_MW_MODE$ or touching
        // bError.
        if (   sProduct.equals("ArcGISServerJavaADF")
            || sProduct.equals("ArcIMSJavaADF")
            || sProduct.equals("ArcObjectsSDKCPP")
            || sProduct.equals("ArcObjectsSDKJava")) {
            return;
        } else if (    sProduct.equals("ArcIMS")
                   && (MiscUtils.platformEquals("HPUX") || MiscUtils.platformEquals("AIX"))) {

            // ArcIMS on HPUX and AIX skips the runtime mode check
            return;
        }

        String sMWRTmode = ip.substitute("$MWRT_MODE$");

        System.out.println("[VerifyInstallProperties][verifyMWRuntimeMode]"
                + " MWRT Mode: " + sMWRTmode);

        if ("".equals(sMWRTmode)) {
            MiscUtils.logError(ip, "VerifySilentProperties",
                    MiscUtils.getResourceBundleString("RUNTIME_MODE_NOT_SPECIFIED"),
                    96);
            bError = true;
        } else if (!sMWRTmode.equalsIgnoreCase("professional")
                   && !sMWRTmode.equalsIgnoreCase("enterprise")) {
            MiscUtils.logError(ip, "VerifySilentProperties",
                    MiscUtils.getResourceBundleString("INVALID_RUNTIME_MODE:_MUST_BE_PROFESSIONAL_OR_ENTERPRISE"),
                    96);
            bError = true;
        } else {
            // Stored with its case as given and before the enterprise and server checks, so it is
            // set even if one of them then fails.
            ip.setVariable("$Z_MW_MODE$", sMWRTmode);


            // Enterprise mode needs the MainWin enterprise services, except
            // for ArcGISServer; ArcGISServer in turn requires enterprise mode.
            if (    sMWRTmode.equalsIgnoreCase("enterprise")
                 && "false".equals(VerifyMWEnterpriseInstalled.isEnterpriseInstalledAndRunning(ip))
                 && !ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServer")) {
                MiscUtils.logError(  ip, "VerifyMWEnterpriseInstalled",
                        MiscUtils.getResourceBundleString("MAINWIN_ENTERPRISE_SERVICES_NOT_INSTALLED_OR_RUNNING."),
                        96);
                bError = true;
            } else if (    sMWRTmode.equalsIgnoreCase("professional")
                        && ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServer")) {
                MiscUtils.logError(  ip, "VerifyMWEnterpriseInstalled",
                        "ArcGISServer " + MiscUtils.getResourceBundleString("REQUIRES_MWRT_MODE=ENTERPRISE."),
                        96);
                bError = true;
            }
        }
    }


    @Override
    public void uninstall(UninstallerProxy up) {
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
