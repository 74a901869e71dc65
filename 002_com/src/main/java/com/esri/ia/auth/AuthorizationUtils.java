package com.esri.ia.auth;

import com.esri.ia.utils.MiscUtils;

public class AuthorizationUtils {

    public static final String AUTH_VERSION = "100";
    public static final String AUTH_ARCIMS_VERSION = "100";
    public static final String AUTH_ARCIMS = "arcimsserver";
    public static final String AUTH_ARCIMS_D = "delivery";
    public static final String AUTH_ARCIMS_RS = "routeserver";
    public static final String AUTH_ARCGIS_VERSION = "100";
    public static final String AUTH_ARCGISSERVER = "ArcGISServer";
    public static final String AUTH_AOSDK_VERSION = "100";
    public static final String AUTH_ARCOBJECTSSDK = "ArcGISEngineDevKit";
    private static String sErrorString = "";
    private static int nExitCode = 0;

    /**
     * Get the product features.
     * 
     * @param sProduct  The product.
     * @return  The product features.
     */
    public static String getProductFeatures(String sProduct) {
        if (sProduct.equalsIgnoreCase("ArcIMS")) {
            return AUTH_ARCIMS;
        } else if (sProduct.equalsIgnoreCase("ArcGISServer")) {
            return AUTH_ARCGISSERVER;
        } else if (sProduct.equalsIgnoreCase("ArcGISEngineDevKit")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKCPP")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKJava")) {
            return AUTH_ARCOBJECTSSDK;
        }
        return null;
    }

    /**
     * Get the product version.
     * 
     * @param sProduct  The product.
     * @return  The product version.
     */
    public static String getProductVersion(String sProduct) {
        if (sProduct.equalsIgnoreCase("ArcIMS")) {
            return AUTH_ARCIMS_VERSION;
        } else if (sProduct.equalsIgnoreCase("ArcGISServer")) {
            return AUTH_ARCGIS_VERSION;
        } else if (sProduct.equalsIgnoreCase("ArcGISEngineDevKit")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKCPP")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKJava")) {
            return AUTH_AOSDK_VERSION;
        }
        return "0";
    }

    /**
     * Validate the license.
     * 
     * @param sExe          The executable.
     * @param sFeature      The feature.
     * @param sVersion      The version.
     * @param sRegNum       The registration number.
     * @param sTimeOut      The time out.
     * @param sAuthString   The authentication string.
     * @return  A boolean indicating whether the license is valid.
     */
    public static boolean validateLicense(String sExe,
            String sFeature,
            String sVersion,
            String sRegNum,
            String sTimeOut,
            String sAuthString) {

        runArcLockCommand(sExe + " -o validate -f " + sFeature + " -v " + sVersion + " -r " + sRegNum + " -t " + sTimeOut + " -k " + sAuthString);

        return nExitCode >= 0;
    }

    /**
     * Test the feature.
     * 
     * @param sExe          The executable.
     * @param sInstallDir   The install directory.
     * @param sFeature      The feature.
     * @param sVersion      The version.
     * @return  A boolean value indicating whether the feature is able to be tested.
     */
    public static boolean testFeature(String sExe, String sInstallDir, String sFeature, String sVersion) {

        runArcLockCommand(sExe + " -o test -i " + sInstallDir + " -f " + sFeature + " -v " + sVersion);

        return nExitCode >= 0;
    }

    /**
     * Add a license.
     * 
     * @param sExe          The executable.
     * @param sInstallDir   The install directory.
     * @param sFeature      The feature.
     * @param sVersion      The version.
     * @param sRegNum       The registration number.
     * @param sTimeOut      The time out.
     * @param sAuthString   The authentication string.
     * @return  A boolean value indicating whether the license was added successfully.
     */
    public static boolean addLicense(String sExe,
            String sInstallDir,
            String sFeature,
            String sVersion,
            String sRegNum,
            String sTimeOut,
            String sAuthString) {

        runArcLockCommand(sExe + " -o add -i " + sInstallDir + " -f " + sFeature + " -v " + sVersion + " -r " + sRegNum + " -t " + sTimeOut + " -k " + sAuthString);

        return nExitCode >= 0;
    }

    /**
     * Add the license file.
     * 
     * @param sExe          The executable.
     * @param sInstallDir   The install directory.
     * @param sProduct      The product.
     * @param sAttachment   The attachment.
     * @return  A boolean value indicating whether the license file was added successfully.
     */
    public static boolean addLicenseFile(String sExe,
        String sInstallDir,
        String sProduct,
        String sAttachment) {

        String sFeature = "";
        String sVersion = "";

        if (sProduct.equalsIgnoreCase("ArcIMS")) {
            sFeature = AUTH_ARCIMS;
            sVersion = AUTH_ARCIMS_VERSION;
        } else if (sProduct.equalsIgnoreCase("ArcGISServer")) {
            sFeature = AUTH_ARCGISSERVER;
            sVersion = AUTH_ARCGIS_VERSION;
        } else if (sProduct.equalsIgnoreCase("ArcGISEngineDevKit")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKCPP")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKJava")) {
            sFeature = AUTH_ARCOBJECTSSDK;
            sVersion = AUTH_AOSDK_VERSION;
        }

        runArcLockCommand(sExe + " -o addall -i " + sInstallDir + " -f " + sFeature + " -v " + sVersion + " -r ANY -a " + sAttachment);

        return nExitCode >= 0;
    }

    /**
     * Query for the following features.
     * 
     * @param sExe          The executable.
     * @param sInstallDir   The install directory.
     * @param sProduct      The product.
     * @return  The features.
     */
    public static String queryForFeatures(String sExe,
            String sInstallDir,
            String sProduct) {

        System.out.println("[AuthorizationUtils][queryForFeatures] (" + sExe + ", " + sInstallDir + ", " + sProduct + ")");

        String sVersion = "";
        StringBuilder sLicensedFeatures = new StringBuilder(64);
        String[] sFeature = new String[0];

        if (sProduct.equalsIgnoreCase("ArcIMS")) {
            sFeature = new String[]{AUTH_ARCIMS, AUTH_ARCIMS_D, AUTH_ARCIMS_RS};
            sVersion = AUTH_ARCIMS_VERSION;
        } else if (sProduct.equalsIgnoreCase("ArcGISServer")) {
            sFeature = new String[]{AUTH_ARCGISSERVER};
            sVersion = AUTH_ARCGIS_VERSION;
        } else if (sProduct.equalsIgnoreCase("ArcGISEngineDevKit")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKCPP")
                || sProduct.equalsIgnoreCase("ArcObjectsSDKJava")) {
            sFeature = new String[]{AUTH_ARCOBJECTSSDK};
            sVersion = AUTH_AOSDK_VERSION;
        }

        for (int i = 0; i < sFeature.length; i++) {
            runArcLockCommand(sExe + " -o test -i " + sInstallDir + " -f " + sFeature[i] + " -v " + sVersion);

            System.out.println("[AuthorizationUtils][queryForFeatures] " + (sExe + " -o test -i " + sInstallDir + " -f " + sFeature[i] + " -v " + sVersion));
            System.out.println("[AuthorizationUtils][queryForFeatures] nExitCode: " + nExitCode);

            if (nExitCode >= 0) {
                sLicensedFeatures.append(sFeature[i]).append(" = true\n");
            } else if (nExitCode == -8003) {
                sLicensedFeatures.append(sFeature[i]).append(" = (License is expired)\n");
            } else if (nExitCode == -8000 || nExitCode == -8001 || nExitCode == -8013) {
                sLicensedFeatures.append(sFeature[i]).append(" = false\n");
            }
        }
        System.out.println("[AuthorizationUtils][queryForFeatures] Licensed Features: " + sLicensedFeatures);
        return sLicensedFeatures.toString();
    }

    /**
     * Run the ArcLock command.
     * 
     * @param sCmd  The command.
     * @return  The output message.
     */
    public static String runArcLockCommand(String sCmd) {
        String sOutput = "";
        sOutput = MiscUtils.runCommand(true, sCmd);

        if (sOutput.indexOf("ERROR") > -1) {
            nExitCode = -9999;
            sErrorString = "Unable to execute keymanager application!!";
        } else {
            setErrorString(sOutput);
        }

        return sOutput;
    }

    /**
     * Set the error string.
     * 
     * @param   sOutput The output string.
     */
    public static void setErrorString(String sOutput) {
        sErrorString = "";
        String sErrorCode = "";
        int nIndex = sOutput.indexOf("Error:");
        if (nIndex > -1) {
            int nStartError = sOutput.indexOf("(");
            int nStopError = sOutput.indexOf(")");
            if (nStartError > -1 && nStopError > -1) {
                sErrorCode = sOutput.substring(nStartError + 1, nStopError);
            }
            sErrorString = sOutput.substring(nStopError + 2, sOutput.indexOf(",", nIndex + 1));
            nExitCode = Integer.parseInt(sErrorCode);
        } else {
            nExitCode = 0;
        }
        System.out.println("[AuthorizationUtils][setErrorString] Error code: " + nExitCode);
    }

    /**
     * Check whether the string is an integer.
     * 
     * @param sString   The string.
     * @return  A boolean that indicates whether the string is an Integer.
     */
    public static boolean validInteger(String sString) {
        boolean bOK;
        try {
            Integer.parseInt(sString);
            bOK = true;
        } catch(NumberFormatException nfe) {
            bOK = false;
        }
        return bOK;
    }

    /**
     * Check if the string has any content.
     * 
     * @param   sString The string.
     * @return  A boolean that indicates whether the string has any content.
     */
    public static boolean validString(String sString) {
        boolean bOK = false;
        if (!"".equals(sString.trim())) {
            bOK = true;
        }
        return bOK;
    }

    /**
     * Get the error string.
     * 
     * @return The error string.
     */
    public static String getErrorString() {
        return sErrorString;  // Return the last error string set or ""
    }

    /**
     * Get the exit code.
     * 
     * @return  The exit code.
     */
    public static int getExitCode() {
        return nExitCode;
    }
}
