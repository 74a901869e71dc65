package com.esri.ia.actions;

import com.esri.ia.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class CheckHostFile {

    public static void executeTask() {
        checkHostsFile();
    }
    /*
     * Checks if a provided ip is associated with a interface being run on this machine
     */

    private static boolean checkIPAddress( String hostsIP ) {
        // Returns true only for a non-loopback address of a local interface whose text matches the
        // given address, with both sides trimmed.
        InetAddress ip = null;
        Enumeration<NetworkInterface> netInterfaces = null;

        try {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch ( SocketException se ) {
            System.out.println("[CheckHostsFile][checkIPAddress] SocketException thrown");
            se.getMessage();
        }

        // Iterate through all interfaces
        while ( netInterfaces.hasMoreElements() ) {
            NetworkInterface ni = netInterfaces.nextElement();
            if ( ni == null ) {
                continue;
            }

            // Iterate through the interface's IP addresses
            Enumeration<InetAddress> ips = ni.getInetAddresses();
            while ( ips.hasMoreElements() ) {
                ip = ips.nextElement();
                if ( ip == null ) {
                    continue;
                }
                String addr = ip.getHostAddress().trim();
                if ( !ip.isLoopbackAddress() && addr.equals(hostsIP.trim()) ) {
                    return true;
                }
            }
        }

        return false;

    }

    /*
     *  Extracts just the IP address from an entry in the hosts file ("xxx.xxx.x.x  hostname hostname #  comment")
     */

    private static String getIPFromEntry( String line ) {
        int nIndex = 0;
        for ( nIndex = 0; nIndex < line.length(); nIndex++ ) {
            char c = line.charAt(nIndex);
            if ( (c < '0' || c > '9') && (c != '.') ) {
                break;
            }
        }

        System.out.println("[CheckHostsFile][GetIPFromEntry] Found IP: " + line.substring(0, nIndex));

        return line.substring(0, nIndex);
    }

    /**
     * Checks the hosts file to ensure the the hostname and localhost are entered correctly.
     */
    private static void checkHostsFile() {

        Process p = null;
        try {

            // Get the machine's host name using the "uname" command
            String hostname = MiscUtils.runCommand("uname -n");

            // Get the machine's ip address
            String ipAddr = null;
            String hostsIP = null;
            // Compared as text against the hosts-file address, so both must be written in the same
            // notation.
            try {
                ipAddr = InetAddress.getLocalHost().getHostAddress();
            } catch ( UnknownHostException uhe ) {
                // A hostname that does not resolve (e.g. no hosts entry) still gets its report.
                System.out.println("[CheckHostsFile][checkHostsFile] UnknownHostException thrown");
                ipAddr = "";
            }

            // Start the search / grep through the hosts file to get the entries
            String args[] = {"sh", "-c", "cat /etc/hosts|grep -v \"::1\" | cut -f1 -d#"};
            // The pipeline drops every line containing "::1" and cuts each remaining line at its
            // first '#', so comment text never reaches the checks below.
            p = Runtime.getRuntime().exec(args);
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Var to store the each line
            String line = "";

            // Var's to keep track of whether the required entries are present
            boolean isLocalhostPresent = false, isLocalhostLoopback = false, isHostnameLoopback = false, isHostnamePresent = false, isIPAddressCorrect = false, isIPAddressUnique = false;

            // Number of hosts file entries found for the hostname
            int addrCount = 0;

            // Iterate through the readLines of the hosts file
            while ( (line = out.readLine()) != null ) {
                // Check the lines for "localhost" and verify that the IP address of the "localhost" entry is "127.0.0..."
                if ( line.indexOf("localhost") != -1 ) {
                    isLocalhostPresent = true;

                    // Each "localhost" line overwrites this flag, so only the last such line
                    // decides it.
                    if ( line.trim().startsWith("127.0.0") || line.trim().startsWith(":") ) {
                        isLocalhostLoopback = true;
                    } else {
                        isLocalhostLoopback = false;
                    }
                }
                // Check the lines for the host name and extract the ip address
                int nIndex = line.indexOf(hostname);
                // If the current line contains the hostname 
                if ( nIndex != -1 ) {
                    boolean isHostnameOnLine = false;
                    // Check the char following the hostname in the line and see if it's a valid character for a hostname 
                    if ( nIndex + hostname.length() < line.length() ) {
                        // The character after the hostname must not be a letter or digit. For
                        // example, "myhost" does not match "myhost2" but does match
                        // "myhost.domain" or "myhost-a". A match that ends the line always counts.
                        char c = line.charAt(nIndex + hostname.length());
                        if ( (c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z') ) {
                            isHostnameOnLine = true;
                        }
                    } else {
                        isHostnameOnLine = true;
                    }

                    // Only a line that itself names the hostname is counted and read.
                    if ( isHostnameOnLine ) {
                        isHostnamePresent = true;
                        //Trim off the hostname and any whitespace.  What is left should lead to the beginning of the ip address.
                        hostsIP = getIPFromEntry(line.trim());

                        //Check for duplicate entries in the hosts file 
                        addrCount++;
                        // Every line naming the hostname counts toward addrCount. Two entries for
                        // the same name give 2, so the address is reported as not unique.
                        boolean found = checkIPAddress(hostsIP);
                        if ( found && ipAddr.equals(hostsIP) ) {
                            isIPAddressCorrect = true;
                        }

                        // Check if the lines that contain the hostname have an IP address that starts with "127.0.0"
                        if ( line.trim().startsWith("127.0.0") ) {
                            // Each matching line overwrites this flag, so only the last one
                            // decides it.
                            isHostnameLoopback = true;
                        } else {
                            isHostnameLoopback = false;
                        }
                    }
                }
            }

            // Called only after the output has been read to the end, so the shell cannot block on
            // a full pipe.
            p.waitFor();

            // Only one instance of the expected IP address was found for the hostname
            if ( addrCount == 1 ) {
                isIPAddressUnique = true;
            }

            // Collect and report results. With zero or several lines naming the hostname,
            // isIPAddressUnique stays false and the last two results report it.
            System.out.println("[CheckHostsFile][checkHostsFile] localhostEntry: " + isLocalhostPresent);
            System.out.println("[CheckHostsFile][checkHostsFile] localhostIP: " + isLocalhostLoopback);
            System.out.println("[CheckHostsFile][checkHostsFile] hostnameEntry: " + hostname + " - isHostnamePresent: " + isHostnamePresent);
            System.out.println("[CheckHostsFile][checkHostsFile] hostnameIP: " + hostname + " - (!isHostnameLoopback && isIPAddressUnique): " + (!isHostnameLoopback && isIPAddressUnique));
            System.out.println("[CheckHostsFile][checkHostsFile] ipAddressLookup: " + ipAddr + " - (isIPAddressCorrect && isIPAddressUnique): " + (isIPAddressCorrect && isIPAddressUnique));

            // Catch exception cases eg IOException, InterruptedException
        } catch ( InterruptedException ie ) {
            System.out.println("[CheckHostsFile][checkHostsFile] InterruptedException thrown");
            ie.getMessage();
        } catch ( IOException ioe ) {
            System.out.println("[CheckHostsFile][checkHostsFile] IOException thrown");
            ioe.getMessage();
        } finally {
            // destroy also closes the process's streams, among them the one the reader wraps.
            if ( p != null ) {
                p.destroy();
            }
        }
    }
}
