package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.Products;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Install-time check of $USER_INSTALL_DIR$. It leaves $ZC_INVALID_DIR$ empty when the directory is
 * accepted, or sets it to the message to show. Side-by-side products also get the directory
 * rewritten and $INSTALL_DIR_PARENT$ and $Z_SXS_INSTALL_DIR_INVALID_VERSION$ set.
 */
public class ValidateInstallDir extends CustomCodeAction {

    private static final String INSTALL_MESSAGE =
            MiscUtils.getResourceBundleString("DETERMINING_INSTALL_DIRECTORY...");

    private static final String UNINSTALL_MESSAGE = "";

    @Override
    public final void install(InstallerProxy ip) {

        String sProduct = ip.substitute("$PRODUCT_NAME$");

        // Products in this list use the side-by-side layout arcgis/<version dir>. All others
        // install into a single arcgis directory.
        if (    sProduct.equals("ArcGISEngineRT")
             || sProduct.equals("ArcReader")
             || sProduct.equals("ArcGISServer")
             || sProduct.equals("ArcIMSJavaADF")
             || sProduct.equals("ArcObjectsSDKCPP")
             || sProduct.equals("ArcObjectsSDKJava")
             || sProduct.equals("MOLE")
             || sProduct.equals("MilitaryAnalyst")
             || sProduct.equals("LicenseManager")
             || sProduct.equals("ArcGISPortal")) {
            sxs_install(ip);
        } else {
            nosxs_install(ip);
        }
    }


    private void nosxs_install(InstallerProxy ip) {

        // Trailing slashes are dropped, so "/opt/arcgis/" is kept as "/opt/arcgis" below.
        String sInstallDir = ip.substitute("$USER_INSTALL_DIR$").replaceAll("/+$", "");

        // E.g. "/opt" becomes "/opt/arcgis", while "/opt/arcgis" is kept as is.
        if (!sInstallDir.endsWith("/arcgis")) {
            sInstallDir += "/arcgis";
        }
        
        System.out.println("[ValidateInstallDir][nosxs_install]"
            + " InstallDir: " + sInstallDir);

        // Assume a valid install dir, so $ZC_INVALID_DIR$ starts out
        // as an empty string until one of the checks below fails
        String sInvalidDirText = "";
        ip.setVariable("$ZC_INVALID_DIR$", sInvalidDirText);

        // The appended suffix makes the string non-empty, so charAt(0) cannot fail. Each failing
        // check below overwrites sInvalidDirText, so only the last failure's message is shown.
        if (!sInstallDir.equals(sInstallDir.toLowerCase())
                || sInstallDir.charAt(0) != '/') {
            sInvalidDirText = MiscUtils.getResourceBundleString("THE_INSTALLATION_DIRECTORY_MUST_BEGIN_WITH_THE")
                    + " \"/\" "
                    + MiscUtils.getResourceBundleString("CHARACTER_AND_CANNOT_CONTAIN_UPPERCASE_LETTERS.");
        } else if (MiscUtils.platformEquals("Linux")) {
            // In this branch the path starts with "/", so a match can never be at index 0 and ">
            // 0" catches every occurrence.
            if (sInstallDir.indexOf(".automount") > 0) {
                sInvalidDirText = MiscUtils.getResourceBundleString("THE_INSTALLATION_DIRECTORY_CANNOT_BE_ACCESSED_THROUGH_THE_HIDDEN_AUTOMOUNT_DIRECTORY.");
            }
        }


        // Check ownership of properties file
        // ----------------------------------

        if (new File(sInstallDir + "/.Setup/Engine.properties").exists()) {
            String sOwner = MiscUtils.runCommand(false,
                    "ls -o '" + sInstallDir + "/.Setup/Engine.properties'");

            // "ls -o" prints mode, links, owner, size, date and name, so the owner is the third field.
            String[] sOwnerFields = sOwner.trim().split("\\s+");
            if (sOwnerFields.length < 3 || !sOwnerFields[2].equals(ip.substitute("$prop.user.name$"))) {
                sInvalidDirText = MiscUtils.getResourceBundleString("THE_INSTALLATION_LOCATION_YOU_HAVE_SELECTED_IS_OWNED_BY_ANOTHER_USER._PLEASE_SELECT_A_DIFFERENT_INSTALLATION_LOCATION.");
            }
        }


        // Check whether we have properties files, 
        // which we don't allow for Server.
        // --------------------------------
        if (ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServer")) {
            File fEng = new File(sInstallDir + "/.Setup/Engine.properties");
            File fDev = new File(sInstallDir + "/.Setup/DevKit.properties");
            File fIMS = new File(sInstallDir + "/arcims");

            // Server is refused if the directory already holds Engine or DevKit setup files or an
            // arcims directory.
            if (fEng.exists() || fDev.exists() || fIMS.exists()) {
                sInvalidDirText = Products.getProductNameVisible("ArcGISServer") + " "
                        + MiscUtils.getResourceBundleString("CANNOT_BE_INSTALLED_IN_THE_SAME_DIRECTORY_AS_ANY_OTHER_ARCGIS_PRODUCTS.");
            }
        }

        ip.setVariable("$ZC_INVALID_DIR$", sInvalidDirText);
    }


    /**
     * Builds <dir>/arcgis/<version dir> from the chosen directory, reusing an existing arcgis
     * directory where one is found. Old or other-version installs set
     * $Z_SXS_INSTALL_DIR_INVALID_VERSION$ to "true" and return early. Those returns leave
     * $USER_INSTALL_DIR$ and $INSTALL_DIR_PARENT$ untouched and $ZC_INVALID_DIR$ empty.
     */
    private void sxs_install(InstallerProxy ip) {

        boolean bFound = false;

        // Trailing slashes are dropped, so "/opt/arcgis/" is found as "/opt/arcgis" below.
        String sUserInstallDir = ip.substitute("$USER_INSTALL_DIR$").replaceAll("/+$", "");
        String sProductNameVersion = ip.substitute("$PRODUCT_NAME_VERSION$").trim();

        String sProduct = ip.substitute("$PRODUCT_NAME$");
        if (    sProduct.equals("ArcObjectsSDKCPP") 
            ||  sProduct.equals("ArcObjectsSDKJava")) {
            // SDK products name their directory by $DEVKIT_VERSION$ instead of
            // $PRODUCT_NAME_VERSION$.
            sProductNameVersion = ip.substitute("$DEVKIT_VERSION$").trim();
        }
        if (sProduct.equals("LicenseManager")) {
            // LicenseManager uses its lowercased product name, "licensemanager", as the directory
            // name.
            sProductNameVersion = ip.substitute("$PRODUCT_NAME$").trim().toLowerCase();
        }

        System.out.println("[ValidateInstallDir][sxs_install]"
                + " InstallDir from IA: " + sUserInstallDir);


        // Set to true below if the chosen directory holds an install
        // of another version that this product can not be installed into.

        ip.setVariable("$Z_SXS_INSTALL_DIR_INVALID_VERSION$", "false");


        // Assume a valid install dir, so $ZC_INVALID_DIR$ starts out
        // as an empty string
        ip.setVariable("$ZC_INVALID_DIR$", "");


        // If we can't find arcgis in there then append it.
        // If we can find it in there, get the parent to know where
        // to write the setup dir.

        int i = sUserInstallDir.lastIndexOf("/arcgis");

        // The path has no "/arcgis" yet, so any arcgis directory already inside it is inspected
        // before "/arcgis" is appended.
        if (i == -1) {
            if ((new File(sUserInstallDir + "/arcgis")).exists()) {
                System.out.println("[ValidateInstallDir][sxs_install]"
                        + " Existing arcgis/ in InstallDir: " + sUserInstallDir);

                if ((new File(sUserInstallDir + "/arcgis/.Setup")).exists()) {
                    ip.setVariable("$Z_SXS_INSTALL_DIR_INVALID_VERSION$", "true");
                    System.out.println("[ValidateInstallDir][sxs_install]"
                            + " Found a <= 9.3 style install dir."
                            + " Can not install this product into that dir.");
                    return;
                } else if ((new File(sUserInstallDir + "/arcgis/arcims")).exists()) {

                    // An existing IMS install only allows installing the
                    // exact same version into this directory.
                    if ((new File(sUserInstallDir + "/arcgis/arcims/tools/.ArcIMS.version")).exists()) {
                        String sInstalledIMSVersion = MiscUtils.runCommand(false,
                                "cat '" + sUserInstallDir + "/arcgis/arcims/tools/.ArcIMS.version'");

                        if (!sInstalledIMSVersion.equals(ip.substitute("$Z_REAL_VERSION$").trim())) {
                            ip.setVariable("$Z_SXS_INSTALL_DIR_INVALID_VERSION$", "true");
                            System.out.println("[ValidateInstallDir][sxs_install]"
                                    + " Found an IMS install dir of a different version."
                                    + " Can not install this product into that dir.");
                            return;
                        }
                    }
                }

                // Reject product directories of a different base version
                // found inside the arcgis directory.

                File[] fArcGISDirChildren = (new File(sUserInstallDir + "/arcgis")).listFiles();
                // An arcgis that cannot be listed has no children to check.
                if (fArcGISDirChildren == null) {
                    fArcGISDirChildren = new File[0];
                }

                // This is a substring test on the name. E.g. with base version "10.1",
                // "engine10.1" passes and "engine10.0" is rejected, and any name containing
                // "server" is checked.
                for (File f : fArcGISDirChildren) {
                    if (f.isDirectory()) {
                        if (   f.getName().contains("engine")
                            || f.getName().contains("arcreader")
                            || f.getName().contains("developerkit")
                            || f.getName().contains("server")
                            || f.getName().contains("license")) {
                            if (!f.getName().contains(ip.substitute("$BASE_VERSION$").trim())) {
                                ip.setVariable("$Z_SXS_INSTALL_DIR_INVALID_VERSION$", "true");
                                System.out.println("[ValidateInstallDir][sxs_install]"
                                        + " Found a previous install dir: " + f.getName()
                                        + ". Cannot install this product into that dir.");
                                return;
                            }
                        }
                    }
                }
            }

            // No arcgis in the path yet, so append it.

            sUserInstallDir += "/arcgis";
            System.out.println("[ValidateInstallDir][sxs_install]"
                    + " Using InstallDir + arcgis: "
                    + sUserInstallDir);
        } else {

            // Path up to and including the last /arcgis

            File fArcGISDir = new File(sUserInstallDir.substring(0, i + "/arcgis".length()));

            if (fArcGISDir.exists()) {

                File[] fArcGISDirChildren = fArcGISDir.listFiles();
                if (fArcGISDirChildren == null) {
                    fArcGISDirChildren = new File[0];
                }

                for (File f : fArcGISDirChildren) {
                    if (f.isDirectory()) {

                        // A .Setup directory directly in arcgis is accepted only
                        // if it holds a .931 file; a product directory holding a
                        // .Setup directory marks a previous SxS install.
                        // In both accepted cases the arcgis directory is used.

                        if ((".Setup").equals(f.getName())) {
                            if ((new File(f.getAbsolutePath() + "/.931")).exists()) {
                                // The parent is the arcgis directory, so only the version
                                // directory is appended below.
                                sUserInstallDir = f.getParent();
                                System.out.println("[ValidateInstallDir][sxs_install]"
                                        + " Found a 9.3.1 .Setup dir at "
                                        + f.getAbsolutePath()
                                        + ", breaking for loop and setting USER_INSTALL_DIR to "
                                        + sUserInstallDir);
                                bFound = true;
                                break;
                            } else {
                                ip.setVariable("$Z_SXS_INSTALL_DIR_INVALID_VERSION$", "true");
                                System.out.println("[ValidateInstallDir][sxs_install]"
                                        + " Found a <= 9.3 style install dir."
                                        + " Can not install this product into that dir.");
                                return;
                            }
                        } else if ((new File(f.getAbsolutePath() + "/.Setup")).exists()) {
                            sUserInstallDir = f.getParent();
                            System.out.println("[ValidateInstallDir][sxs_install]"
                                    + " Found a >= 9.4 SxS style install dir at "
                                    + f.getAbsolutePath()
                                    + ", breaking for loop and setting USER_INSTALL_DIR to "
                                    + sUserInstallDir);
                            bFound = true;
                            break;
                        }
                    }
                }
            }
        }


        // If we "found" a valid previous install location, then we don't
        // bother with these commands.
        // Only keep doing these if not found yet, and if it doesn't end
        // with /arcgis or /arcgis/<product>.

        if (!bFound && !sUserInstallDir.endsWith("/arcgis")
                   && !sUserInstallDir.endsWith("/arcgis/" + sProductNameVersion)) {
            sUserInstallDir += "/arcgis";
        }
        // The test is endsWith without a separator, so a path already ending in the version text
        // is left alone.
        if (!sUserInstallDir.endsWith(sProductNameVersion)) {
            sUserInstallDir += "/" + sProductNameVersion;
        }


        // For server, we have to make sure that the install dir location being
        // used does not have any other ArcGIS product in it. So, we need to go
        // up one and list the contents of that directory. If there is just one
        // directory and it is the same as $PRODUCT_NAME_VERSION$, then go ahead
        // and set the install dir.

        if (ip.substitute("$PRODUCT_NAME$").equalsIgnoreCase("ArcGISServer")) {
            System.out.println("[ValidateInstallDir][sxs_install]"
                    + " Special ArcGIS Server handling for install dir: "
                    + sUserInstallDir);

            File fInstallDirParent = (new File(sUserInstallDir)).getParentFile();

            if (fInstallDirParent.exists()) {
                String[] sInstallDirParentFiles = fInstallDirParent.list();

                // A parent that cannot be listed is taken as empty.
                if (sInstallDirParentFiles != null && sInstallDirParentFiles.length > 0) {
                    if (   sInstallDirParentFiles.length != 1
                        || !sProductNameVersion.equals(sInstallDirParentFiles[0])) {

                        // set to false by default, then check if we find a previous
                        // install. If so, then we need to tell them they can't use
                        // this directory.

                        boolean bFoundProduct = false;

                        for (String sCheckDir : sInstallDirParentFiles) {
                            if ((new File((new File(sUserInstallDir)).getParentFile() + "/" + sCheckDir + "/.Setup")).exists()) {
                                bFoundProduct = true;
                                break;
                            }
                        }

                        if (bFoundProduct) {
                            System.out.println("[ValidateInstallDir][sxs_install]"
                                    + " One or more files or directories (including hidden) found at "
                                    + fInstallDirParent.getAbsolutePath()
                                    + ", can't install ArcGIS Server here.");

                            // Here $USER_INSTALL_DIR$ is left unchanged, but $INSTALL_DIR_PARENT$
                            // is still set below from the computed path.
                            ip.setVariable("$ZC_INVALID_DIR$", Products.getProductNameVisible("ArcGISServer") + " "
                                    + MiscUtils.getResourceBundleString("CANNOT_BE_INSTALLED_IN_THE_SAME_LOCATION_AS_ANY_OTHER_ARCGIS_PRODUCTS._THIS_SETUP_HAS_DETECTED_THERE_ARE_ONE_OR_MORE_FILES_OR_DIRECTORIES_AT")
                                    + " " + fInstallDirParent.getAbsolutePath() + ". "
                                    + MiscUtils.getResourceBundleString("PLEASE_CLEAN_THIS_DIRECTORY_BEFORE_INSTALLING_THIS_PRODUCT."));
                        } else {
                            ip.setVariable("$USER_INSTALL_DIR$", sUserInstallDir);
                            System.out.println("[ValidateInstallDir][sxs_install]"
                                    + " Set USER_INSTALL_DIR to: " + sUserInstallDir);
                        }
                    } else {
                        System.out.println("[ValidateInstallDir][sxs_install]"
                                + " One directory found at "
                                + fInstallDirParent.getAbsolutePath()
                                + ", however it is valid: " + sProductNameVersion);

                        ip.setVariable("$USER_INSTALL_DIR$", sUserInstallDir);
                        System.out.println("[ValidateInstallDir][sxs_install]"
                                + " Set USER_INSTALL_DIR to: " + sUserInstallDir);
                    }
                } else {
                    ip.setVariable("$USER_INSTALL_DIR$", sUserInstallDir);
                    System.out.println("[ValidateInstallDir][sxs_install]"
                            + " Set USER_INSTALL_DIR to: " + sUserInstallDir);
                }
            } else {
                ip.setVariable("$USER_INSTALL_DIR$", sUserInstallDir);
                System.out.println("[ValidateInstallDir][sxs_install]"
                        + " Set USER_INSTALL_DIR to: " + sUserInstallDir);
            }
        } else {
            ip.setVariable("$USER_INSTALL_DIR$", sUserInstallDir);
            System.out.println("[ValidateInstallDir][sxs_install]"
                    + " Set USER_INSTALL_DIR to: " + sUserInstallDir);
        }

        String sInstallDirParent = sUserInstallDir;

        // E.g. "/opt/arcgis/server10.1" gives "/opt/arcgis". The "- 1" drops the separator before
        // the version.
        if (sUserInstallDir.endsWith(sProductNameVersion)) {
            sInstallDirParent = sUserInstallDir.substring(0,
                    sUserInstallDir.lastIndexOf(sProductNameVersion) - 1);
            System.out.println();
        }

        ip.setVariable("$INSTALL_DIR_PARENT$", sInstallDirParent);
        System.out.println("[ValidateInstallDir][sxs_install]"
                + " Set INSTALL_DIR_PARENT to: " + sInstallDirParent);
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
