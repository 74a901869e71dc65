/*
 * Reports whether each TCP port the product would use already has a listener, writing "used" or
 * "free" into one installer variable per port. install picks the ports by $PRODUCT_NAME$: a fixed
 * list of six for ArcGISServer, or five read from installer variables for ArcGISPortal. Any other
 * product name sets nothing. Each check goes through checkPortInUse, which first looks up the
 * current user id and then searches netstat output for a listening socket on that port.
 */
package com.esri.ia.server;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/*
 * This Interactive Actions code provides "CheckPorts" which gives to the ArcGIS
 * Server Guided Install the ability to check to see if any of the ports that
 * would be used by the server product are in use. 
 */
public class CheckPorts extends CustomCodeAction {
    private static final String INSTALL_MESSAGE =
        MiscUtils.getResourceBundleString("CHECKING_IF_PORTS_ARE_OPEN...");
    private static final String UNINSTALL_MESSAGE = "";

    public CheckPorts() {}

    // Install Actions

    public final void install(InstallerProxy ip) {
        String sPRODUCT_NAME =
            ip.substitute("$PRODUCT_NAME$");

        // Only these two product names trigger checks. For any other name no $CHECK_PORT_*$
        // variable is set, so later steps see whatever those variables held before.
        if (sPRODUCT_NAME.equals("ArcGISServer")) {
            // Each check maps checkPortInUse's true to "used" and false to "free".
            String sCHECK_MAINWIN_PORT =
                ((checkPortInUse(135)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_MAINWIN$",
                           sCHECK_MAINWIN_PORT);

            String sCHECK_PORT_ADMIN =
                ((checkPortInUse(3774)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_ADMIN$",
                           sCHECK_PORT_ADMIN);

            String sCHECK_PORT_2099 =
                ((checkPortInUse(2099)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_MANAGER_2099$",
                           sCHECK_PORT_2099);

            String sCHECK_PORT_8099 =
                ((checkPortInUse(8099)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_MANAGER_8099$",
                           sCHECK_PORT_8099);

            String sCHECK_PORT_8399 =
                ((checkPortInUse(8399)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_MANAGER_8399$",
                           sCHECK_PORT_8399);

            String sCHECK_PORT_LDAP =
                ((checkPortInUse(62000)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_LDAP_62000$",
                           sCHECK_PORT_LDAP);

        } else if (sPRODUCT_NAME.equals("ArcGISPortal")) {
            // Portal ports arrive as text and are parsed by checkPortInUse(String). All five are
            // read before any check runs.
            String sHTTPport =
                ip.substitute("$HTTP_PORT$");
            String sHTTPSport =
                ip.substitute("$HTTPS_PORT$");
            String sPGSQLport =
                ip.substitute("$PGSQL_PORT$");
            String sRMIport =
                ip.substitute("$RMI_PORT$");
            String sGF_JMXport =
                ip.substitute("$GF_JMX_PORT$");
        
            String sCHECK_PORT_HTTP =
                ((checkPortInUse(sHTTPport)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_HTTP$",
                           sCHECK_PORT_HTTP);
    
            String sCHECK_PORT_HTTPS =
                ((checkPortInUse(sHTTPSport)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_HTTPS$",
                           sCHECK_PORT_HTTPS);
        
            String sCHECK_PORT_PGSQL =
                ((checkPortInUse(sPGSQLport)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_PGSQL$",
                           sCHECK_PORT_PGSQL);
        
            String sCHECK_PORT_RMI =
                ((checkPortInUse(sRMIport)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_RMI$",
                           sCHECK_PORT_RMI);
        
            String sCHECK_PORT_GF_JMX =
                ((checkPortInUse(sGF_JMXport)) ? "used" : "free");
            ip.setVariable("$CHECK_PORT_GF_JMX$",
                           sCHECK_PORT_GF_JMX);
        }
    
    }

    /**
     * Integer.valueOf throws NumberFormatException for an empty or non-decimal value, which stops
     * the install action; e.g. "7080" is checked as port 7080.
     */
    public static boolean checkPortInUse(String sPort) {
        return checkPortInUse(Integer.valueOf(sPort).intValue());
    }
    
    /**
     * Returns true when the port counts as taken: either it is below 1024 and the user id is not
     * exactly "0", or netstat lists a LISTEN socket on it.
     */
    public static boolean checkPortInUse(int iPort) {
        
        System.out.println("[CheckPorts][checkPortInUse] Start " + String.valueOf(iPort));
        
        // The id is compared as a string, so any output other than exactly "0" counts as non-root
        // for the privileged-port test.
        String sUID = MiscUtils.runCommand("id -u");
        
        // If not running as root then ports lower than 1024 can't be used,
        // so they are reported as in use
        if(iPort < 1024 && (! "0".equals(sUID))) {
            System.out.println("[CheckPorts][checkPortInUse] nonprivileged user "
                    + sUID + " trying to use privileged port " + String.valueOf(iPort));
            // Returns without running netstat; e.g. port 135 under uid 1000 is reported used even
            // if nothing listens on it.
            return true;
        }
        
        // grep may also match other ports containing the same digits, so the
        // response is checked for the exact port in question
        String sResult = "";
        // Only Linux and Solaris run netstat. On any other platform sResult stays empty, so every
        // port at or above 1024 is reported free.
        if (MiscUtils.platformEquals("Linux")) {
            sResult = MiscUtils.runCommand(true, "netstat -tan | grep LISTEN | grep "+String.valueOf(iPort));
        } else if (MiscUtils.platformEquals("Solaris")) {
            sResult = MiscUtils.runCommand(true, "netstat -an -P tcp -f inet | grep LISTEN | grep "+String.valueOf(iPort));
        }
        // port entries may be prefixed with ":" or "."
        return sResult.contains(":" + String.valueOf(iPort) + " ") 
            || sResult.contains("." + String.valueOf(iPort) + " ");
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
