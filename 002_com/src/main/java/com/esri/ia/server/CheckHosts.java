/*
 * Checks the machine's /etc/hosts entries for the host name and publishes the results as installer
 * variables for later installer steps to read. install runs two independent passes, each asking
 * `uname -n` for the host name. The first rejects any uncommented line that maps a 127.0.0 address
 * to that name. The second finds the hosts entry for the full or short name and compares its
 * address with the addresses of the network interfaces and with the address Java resolves for the
 * local host. On failure it builds a readable message from resource bundle strings.
 */
package com.esri.ia.server;

import com.esri.ia.utils.FileToListUtils;
import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class CheckHosts extends CustomCodeAction {

    private final static String INSTALL_MESSAGE = MiscUtils.getResourceBundleString("CHECKING_/ETC/HOSTS_FILE...");
    private static final String UNINSTALL_MESSAGE = "";

    @Override
    public final void install(com.zerog.ia.api.pub.InstallerProxy ip) {
        // Runs first and sets only $CHECK_HOSTS$; checkHostsFile does not read its result, so the
        // two calls could be swapped without changing any variable.
        checkHostsValid(ip);

        checkHostsFile(ip);
    }



    private void checkHostsValid(com.zerog.ia.api.pub.InstallerProxy ip){
        System.out.println("[CheckHosts][checkHosts] Start");

        // Trimmed and lowercased so it matches against the lowercased hosts lines below; the trim
        // removes the trailing newline of the command output.
        String sMachineName = MiscUtils.runCommand("uname -n").trim().toLowerCase();
        String sLine = "";

        FileToListUtils ftlHosts;

        boolean bFound = false;

        if (new File("/etc/hosts").exists()) {
            ftlHosts = new FileToListUtils("/etc/hosts", 0);

            // Loop through /etc/hosts contents looking for possible problems
            for (int i = 0; i < ftlHosts.getSize(); i++) {
                sLine = ftlHosts.getStringAt(i).toLowerCase();

                if ((sLine.indexOf("127.0.0") > -1)    // If line contains a potentially invalid line
                    && (sLine.indexOf(sMachineName) > -1)
                    && !(sLine.trim().startsWith("#")))    // If not a commented line
                {
                    System.out.println("[CheckHosts][checkHosts] /etc/hosts check failed: " + sLine.replace("\t", "    "));
                    // Tabs become four spaces so the stored line reads evenly when shown back to
                    // the user.
                    ip.setVariable("$CHECK_HOSTS$", sLine.replace("\t", "    "));

                    bFound = true;
                    break;
                }
            }

            // Cleanup FileToListUtils
            ftlHosts.emptyList();

            if (!bFound)
            {
                // Cleared explicitly so a passing check always leaves $CHECK_HOSTS$ defined as
                // empty rather than unset.
                ip.setVariable("$CHECK_HOSTS$", "");
                System.out.println("[CheckHosts][checkHosts] /etc/hosts check passed.");
            }
        } else {
            // $CHECK_HOSTS$ is not set on this path, unlike both outcomes above.
            MiscUtils.logError(ip, "CheckHosts", MiscUtils.getResourceBundleString("THE_FILE_/ETC/HOSTS_WAS_NOT_FOUND_OR_WAS_INACCESSIBLE."), 96);

            System.out.println("[CheckHosts][checkHosts] The file /etc/hosts was not found or was inaccessible.");
         }

        System.out.println("[CheckHosts][checkHosts] Finish");
    }


    // Get the IP address of this machine from the hosts file and compare it
    // with the addresses of the network interfaces
    private static void checkHostsFile(com.zerog.ia.api.pub.InstallerProxy ip) {

        String sHostname = MiscUtils.runCommand("uname -n").trim().toLowerCase();

        String sIPAddress = "";
        String sHostsIPAddress = "";
        // Replaced by the array from checkIPAddress each time a hosts line matches the host name.
        String[] sRealIPAddresses = new String[100];

        String sRealIPAddress = "";
        // Holds the last interface address that was compared. It stays empty when no hosts line
        // matched or no usable interface address was found, and that choice picks the failure
        // message further down.
        String sCachedIPAddress = "";
        String sHostnameShort = sHostname;

        // A name such as "gis01.corp.local" gives the short name "gis01", which is tried when the
        // full name is not on a line.
        if (sHostname.indexOf(".") != -1)
            sHostnameShort = sHostname.substring(0,sHostname.indexOf("."));

        try {
            // On UnknownHostException the address stays empty, so only the hosts entry can produce
            // a match below.
            sIPAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (java.net.UnknownHostException uhe) {
            uhe.printStackTrace();
        }

        // Assignment of file Process object to a dummy var needed for destruction upon exit

        String[] sProcessArgs = {"sh", "-c", "cat /etc/hosts|grep -v \"::1\" | cut -f1 -d#"};
        Process p = null;

        try {
            // The pipeline drops every line containing "::1" and cuts each line at the first "#",
            // so commented text arrives empty or truncated and cannot match the host name.
            p = Runtime.getRuntime().exec(sProcessArgs);
        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
        }

        BufferedReader out = new BufferedReader (new InputStreamReader(p.getInputStream()));

        boolean bIsLocalhostPresent=false;
        boolean bIsLocalhostLoopback=false;
        boolean bIsHostnameLoopback=false;
        boolean bIsHostnamePresent=false;
        boolean bIsIPAddressCorrect=false;
        boolean bIsIPAddressUnique=false;

        String sLine="";
        int iAddressCount=0;

        try {
            while ((sLine = out.readLine()) != null) {

                // convert line to lower case for better compatibility
                sLine = sLine.toLowerCase();

                //check for localhost present, and its IP address is 127.0.0.1 or ::1
                if (sLine.indexOf("localhost") != -1) {
                    bIsLocalhostPresent = true;
                    // Lines containing "::1" never reach this loop, but other entries starting
                    // with ":" still count as loopback.
                    if (sLine.trim().startsWith("127.0.0") || sLine.trim().startsWith(":"))
                        bIsLocalhostLoopback = true;
                    else
                        bIsLocalhostLoopback = false;
                }

                // search for 'hostname'.  That should be part of the line
                int nIndex = sLine.indexOf(sHostname);
                int nLength = sHostname.length();

                // If no occurrence of hostname, look for occurrence of shortname
                if (nIndex == -1) {
                    // Only the first occurrence of the full name, or failing that of the short
                    // name, is examined on each line.
                    nIndex = sLine.indexOf(sHostnameShort);
                    nLength = sHostnameShort.length();
                }

                if (nIndex != -1) {
                    // Reset for each line, so the flag describes only the current line.
                    bIsHostnamePresent = false;
                    // you need to make sure there is nothing after
                    // the string.  So get the nIndex to start of our search string and go
                    // forward string size.  Then,  check that char to see if it alphanumeric
                    // or not.
                    if ((nIndex + nLength) < sLine.length()) {
                        char c = sLine.charAt(nIndex + nLength);
                        if ((c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                            bIsHostnamePresent = true;
                        }
                    } else if ((nIndex + nLength) >= sLine.length()) {
                            bIsHostnamePresent = true;
                    }

                    if (bIsHostnamePresent) {
                        // Each matching line overwrites the address, so the last matching line in
                        // the file wins.
                        sHostsIPAddress = getIPFromEntry(sLine.trim());
                        // Counts matching lines. Exactly one gives bIsIPAddressUnique below.
                        iAddressCount++;

                        try
                        {
                            sRealIPAddresses = checkIPAddress();
                        } catch(java.net.SocketException se) {
                            se.printStackTrace();
                        }

                        for (String s : sRealIPAddresses)
                        {
                            sRealIPAddress = s;
                            if ((sRealIPAddress == null) || ("0.0.0.0".equals(sRealIPAddress)))
                                continue;
                            else
                            {
                                sCachedIPAddress = sRealIPAddress;

                                System.out.println("[CheckHosts][checkHostsFile] Checking if " + sRealIPAddress + " equals " + sHostsIPAddress + " or " + sIPAddress);

                                if ((sRealIPAddress.equals(sHostsIPAddress)) || (sRealIPAddress.equals(sIPAddress)))
                                {
                                    bIsIPAddressCorrect = true;

                                    System.out.println("[CheckHosts][checkHostsFile] Correct address found: " + sRealIPAddress);

                                    break;
                                }
                            }
                        }

                        // Like the other flags, this one reflects only the last matching line.
                        if (sLine.trim().startsWith("127.0.0")) {
                            bIsHostnameLoopback = true;
                        } else
                            bIsHostnameLoopback = false;
                    }
                }
            }
        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
        }

        // Destroy process object
        try {
            // Waiting happens after the output has been fully read, so the process cannot block on
            // a full pipe. destroy runs in finally even if the wait is interrupted.
            p.waitFor();
        } catch (java.lang.InterruptedException ie) {
            ie.printStackTrace();
        } finally {
            p.destroy();
        }

        if (iAddressCount == 1)
            bIsIPAddressUnique = true;

        System.out.println("[CheckHosts][checkHostsFile] Hostname                   : " + sHostname);
        System.out.println("[CheckHosts][checkHostsFile] getHostAddress() IP address: " + sIPAddress);
        System.out.println("[CheckHosts][checkHostsFile] /etc/hosts IP address      : " + sHostsIPAddress);
        // This is the last array element the loop looked at, which may be null when no matching
        // slot was found.
        System.out.println("[CheckHosts][checkHostsFile] Actual IP address          : " + sRealIPAddress);

        if (bIsIPAddressCorrect){
            System.out.println("[CheckHosts][checkHostsFile] Comparison of getHostAddress() to /etc/hosts contents succeeded.");
            ip.setVariable("$CHECK_HOSTS_IP_ADDRESS$", "passed");
        } else {
                System.out.println("[CheckHosts][checkHostsFile] Comparison of getHostAddress() to /etc/hosts contents failed!");
                ip.setVariable("$CHECK_HOSTS_IP_ADDRESS$", "failed");

                // An empty hosts address means no line matched the name, or the matching line did
                // not begin with a digit or a period.
                if ("".equals(sHostsIPAddress)) {
                    // Specifically for the silent installation
                    if ("silent".equals(ip.substitute("$INSTALLER_UI$"))){
                        ip.setVariable("$CHECK_HOSTS_IP_ADDRESS_MSG$",
                                       MiscUtils.getResourceBundleString("COULD_NOT_FIND_AN_ENTRY_IN_/ETC/HOSTS_FOR_THIS_MACHINE.")
                                       + " "
                                       +MiscUtils.getResourceBundleString("THIS_IS_A_REQUIREMENT_FOR_THIS_PRODUCT_TO_FUNCTION_PROPERLY.") );
                    } else {
                        ip.setVariable("$CHECK_HOSTS_IP_ADDRESS_MSG$",
                                       MiscUtils.getResourceBundleString("COULD_NOT_FIND_AN_ENTRY_IN_/ETC/HOSTS_FOR_THIS_MACHINE.")
                                       + " "
                                       +MiscUtils.getResourceBundleString("THIS_IS_A_REQUIREMENT_FOR_THIS_PRODUCT_TO_FUNCTION_PROPERLY.")
                                       + " "
                                       +MiscUtils.getResourceBundleString("PLEASE_SEE_THE_HELP_BUTTON_IN_THE_INTRODUCTION_PANEL_FOR_MORE_DETAILS.") );
                    }
                } else {
                    // The hosts entry was found, but no interface address was ever compared, so
                    // the message reports that no machine address could be determined.
                    if ("".equals(sCachedIPAddress)) {
                        ip.setVariable("$CHECK_HOSTS_IP_ADDRESS_MSG$",
                                       MiscUtils.getResourceBundleString("THE_REPORTED_HOSTNAME_OF")
                                       + " "
                                       + sHostname
                                       + " "
                                       + MiscUtils.getResourceBundleString("HAS_AN_IP_ADDRESS_ENTRY_IN_/ETC/HOSTS_OF")
                                       + " "
                                       + sHostsIPAddress
                                       + ", "
                                       + MiscUtils.getResourceBundleString("BUT_THIS_SETUP_COULD_NOT_DETERMINE_AN_IP_ADDRESS_FOR_THIS_MACHINE.")
                                       + " "
                                       + MiscUtils.getResourceBundleString("THIS_PRODUCT_REQUIRES_A_VALID_NETWORK_ADDRESS_TO_FUNCTION_PROPERLY.") );
                    } else {
                        // Otherwise the message shows the last interface address compared, which
                        // is not necessarily the only one the machine has.
                        ip.setVariable("$CHECK_HOSTS_IP_ADDRESS_MSG$",
                                       MiscUtils.getResourceBundleString("THE_REPORTED_HOSTNAME_OF")
                                       + " "
                                       + sHostname
                                       + " "
                                       + MiscUtils.getResourceBundleString("HAS_AN_IP_ADDRESS_ENTRY_IN_/ETC/HOSTS_OF")
                                       + " "
                                       + sHostsIPAddress
                                       + ", "
                                       + MiscUtils.getResourceBundleString("BUT_THIS_DOES_NOT_MATCH_THE_REPORTED_IP_ADDRESS_OF")
                                       + " "
                                       + sCachedIPAddress
                                       + "." );
                    }
                }

            // The machine name is published only on the failure path, next to the message that
            // uses it.
            ip.setVariable("$CHECK_HOSTS_IP_ADDRESS_MACHINE_NAME$", sHostname);
        }
    }

    //Get host IP address.
     private static String[] checkIPAddress() throws java.net.SocketException {

            String[] sAddresses = new String[100];

            int iAddressesCount = 0;

            sAddresses[iAddressesCount] = "0.0.0.0";

            String addr;

            java.net.InetAddress iaHostAddress = null;

        // Collect the non-loopback IPv4 addresses of all network interfaces

        Enumeration<java.net.NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();

        // When the platform reports no interfaces, the array is returned with only the
        // placeholder.
        if (netInterfaces != null)
        {
            for (NetworkInterface ni : Collections.list(netInterfaces)) {
                if (ni == null)
                    continue;

                System.out.println("[CheckHosts][checkIPAddress] Found network interface: " + ni.getDisplayName());

                Enumeration<java.net.InetAddress> ips = ni.getInetAddresses();
                for (java.net.InetAddress ip : Collections.list(ips)) {
                    iaHostAddress = ip;

                    if (iaHostAddress == null) {
                        System.out.println("[CheckHosts][checkIPAddress] Interface " + ni.getDisplayName() + " does not seem to have any addresses associated with it. Trying next interface.");
                        continue;
                    }

                    // Get Hostname/IP address
                    addr = iaHostAddress.getHostAddress().trim();

                    // Debug log
                    System.out.println("[CheckHosts][checkIPAddress] Found IP address: " + addr);

                    // Loopback addresses are dropped first. Then any address whose text contains
                    // ":" is treated as IPv6 and dropped, so only IPv4 text reaches the array.
                    if (!iaHostAddress.isLoopbackAddress()) {
                        System.out.println("[CheckHosts][checkIPAddress] " + addr + " is not loopback, checking if this is an IPv4 address.");

                        // A lazy method to weed out IPv6 where we could ...
                        if (!addr.contains(":")) {
                            System.out.println("[CheckHosts][checkIPAddress] " + addr + " appears to be an IPv4 address and matches /etc/hosts.");
                            sAddresses[iAddressesCount] = addr;
                            iAddressesCount++;
                        } else
                            System.out.println("[CheckHosts][checkIPAddress] " + addr + " is not loopback, but it appears to be an IPv6 address. Continuing to next IP address.");
                    } else
                        System.out.println("[CheckHosts][checkIPAddress] " + addr + " is loopback, continuing to next IP address.");
                }
                // Printed once per interface after its addresses are exhausted, not once at the
                // end.
                System.out.println("[CheckHosts][checkIPAddress] No more IP addresses found!");
            }
            return sAddresses;
        }
        return sAddresses;
    }

    // Return the leading run of digits and periods of a hosts entry
    private static String getIPFromEntry(String line)
    {
        int nIndex=0;
        for (nIndex = 0; nIndex < line.length(); ++nIndex) {
            char c = line.charAt(nIndex);
            if ((c >= '0' && c <= '9') || c == '.')
                continue;
            break;
        }

        System.out.println ("[CheckHosts][GetIPFromEntry] Found IP: " + line.substring(0, nIndex));
        return line.substring(0, nIndex);
   }

    /**
     * Nothing is undone on uninstall, because install only sets installer variables.
     */
    @Override
    public void uninstall(com.zerog.ia.api.pub.UninstallerProxy up) {
        // do nothing
    }

    @Override
    public final String getInstallStatusMessage() {
        // The text is read from the resource bundle once, when the class is loaded.
        return INSTALL_MESSAGE;
    }

    @Override
    public final String getUninstallStatusMessage() {
        return UNINSTALL_MESSAGE;
    }
}
