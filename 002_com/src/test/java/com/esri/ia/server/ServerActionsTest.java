/*
 * Exercises installer actions by seeding a fresh HostRunner with NAME=value pairs, running the
 * action's install or uninstall step, and reading results back through $NAME$ substitution. Tests
 * that touch the file system build fixtures under a per-test temporary folder. Tests that need
 * Linux, a working unshare, or an absent product registry skip themselves through Assume. Some
 * tests also shape what an action sees: stub uname and cat scripts on PATH in a child JVM, stub
 * start scripts under the install folder, or an os.name property that is changed and then restored
 * in finally.
 */
package com.esri.ia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerActionsTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so fixtures never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs install (or uninstall) on a fresh runner holding the NAME=value pairs, as the host does. */
    static HostRunner run(CustomCodeAction action, boolean bUninstall, String... sNameValues) throws Exception {
        HostRunner ip = new HostRunner();
        for (String s : sNameValues) {
            // Splits at the first '=' only, so a value may itself contain '='. Each pair must
            // contain an '='.
            ip.setVariable(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        if (bUninstall) {
            action.uninstall(ip);
        } else {
            action.install(ip);
        }
        return ip;
    }

    /**
     * Creates missing parent folders first so fixtures can sit deep in the tree. It returns the
     * same file so callers can chain setExecutable.
     */
    static File write(File f, String sText) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), sText.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Sets the exact POSIX mode from an rwx string such as rwxr-x---, which is 750. File systems
     * without POSIX attributes throw UnsupportedOperationException.
     */
    static void chmod(File f, String sMode) throws Exception {
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString(sMode));
    }

    @Test
    public void installDirVariables() throws Exception {
        // The trailing slash on the folder and the trailing space on the version are both dropped,
        // giving SDS10.9/java under /opt/arcgis.
        assertEquals("/opt/arcgis/SDS10.9/java", run(new DetermineInstallDirSDS(), false,
                "USER_INSTALL_DIR=/opt/arcgis/", "SIMPLE_VERSION=10.9 ").substitute("$USER_INSTALL_DIR$"));
        // When arcgis is missing from the chosen folder, it is inserted before
        // webadaptor10.9/java.
        assertEquals("/opt/x/arcgis/webadaptor10.9/java", run(new DetermineInstallDirWebAdaptor(), false,
                "USER_INSTALL_DIR=/opt/x", "SIMPLE_VERSION=10.9").substitute("$USER_INSTALL_DIR$"));
        String sBase = "/opt/a-rather-long-directory-name/for-the-server-install";
        // The arcgis/server10.9 suffix is stripped, and the rest is measured. The base here is 56
        // characters, so the length variable must read 56.
        HostRunner ip = run(new CheckServerInstallDirLength(), false,
                "USER_INSTALL_DIR=" + sBase + "/arcgis/server10.9/", "BASE_VERSION=10.9");
        assertEquals(sBase, ip.substitute("$SERVER_INSTALL_DIR_LENGTH_NO_APPEND$"));
        assertEquals(String.valueOf(sBase.length()), ip.substitute("$SERVER_INSTALL_DIR_LENGTH$"));
        assertEquals("/home/srv", run(new SetServerUserHome(), false, "lax.nl.env.HOME=/home/srv").substitute("$SRV_USER_HOME$"));
    }

    @Test
    public void installedServerAndDirectoryModes() throws Exception {
        // Both uninstaller markers are created, so the folder must count as an installed server.
        File fA = new File(tmp.getRoot(), "a");
        File fDir = new File(fA, "b");
        write(new File(fDir, ".Setup/UninstallArcGISServer"), "");
        write(new File(fDir, "scripts/uninstallArcGISServer"), "");
        assertEquals("true", run(new CheckServerInstalled(), false, "USER_INSTALL_DIR=" + fDir).substitute("$SERVER_INSTALLED$"));

        // The root is opened up so only the fixture modes matter. fA is left at 711 (traverse
        // only), and fDir is set to 750.
        chmod(tmp.getRoot(), "rwxr-xr-x");
        chmod(fA, "rwx--x--x");
        chmod(fDir, "rwxr-x---");
        // The target folder does not exist yet. fDir, at 750, must be the folder reported, with
        // its mode as three octal digits.
        HostRunner ip = run(new CheckDirectoryPermissions(), false, "USER_INSTALL_DIR=" + fDir + "/missing");
        assertEquals("invalid", ip.substitute("$CHECK_DIR_PERMS$"));
        assertEquals(fDir.getPath(), ip.substitute("$CHECK_DIR_PERMS_BAD$"));
        assertEquals("750", ip.substitute("$CHECK_DIR_PERMS_BAD_VALUE$"));
        chmod(fDir, "rwxr-xr-x");
        assertEquals("valid", run(new CheckDirectoryPermissions(), false, "USER_INSTALL_DIR=" + fDir).substitute("$CHECK_DIR_PERMS$"));
        // At 744, others lose execute on fDir, so the check flags it again with that mode.
        chmod(fDir, "rwxr--r--");
        assertEquals("744", run(new CheckDirectoryPermissions(), false, "USER_INSTALL_DIR=" + fDir).substitute("$CHECK_DIR_PERMS_BAD_VALUE$"));
        chmod(fDir, "rwxr-xr-x");
        // A space inside the path must not break the permission walk.
        File fSpaced = new File(fDir, "x y");
        assertTrue(fSpaced.mkdir());
        chmod(fSpaced, "rwxr-xr-x");
        assertEquals("valid", run(new CheckDirectoryPermissions(), false, "USER_INSTALL_DIR=" + fSpaced).substitute("$CHECK_DIR_PERMS$"));
    }

    @Test
    public void existingAndInvalidUsers() throws Exception {
        File fHome = tmp.getRoot();
        // The file name is ESRI.properties. followed by this host's uname -n output. It lives in
        // the home passed as lax.nl.env.HOME, and DoesUserExist must report its path.
        File fProps = write(new File(fHome, "ESRI.properties." + MiscUtils.runCommand("uname -n")), "");
        HostRunner ip = run(new DoesUserExist(), false, "CHECK_USER=root", "lax.nl.env.HOME=" + fHome);
        assertEquals("true", ip.substitute("$CHECK_USER_EXISTS$"));
        assertEquals("valid", ip.substitute("$CHECK_USER_LENGTH$"));
        assertEquals(fProps.getPath(), ip.substitute("$CHECK_USER_PROP_FOUND$"));
        assertEquals("true", run(new CheckUserGID(), false, "SRV_USER=root").substitute("$GID_VALID$"));
        assertEquals("true", run(new CheckUserHome(), false, "SRV_USER=root").substitute("$SRV_USER_HOME_EXISTS$"));
        assertEquals("root", run(new GetMWUserGroup(), false, "SRV_USER=root").substitute("$SRV_USER_GROUP$"));

        // This name is 12 characters long and starts with a digit. It must come back as missing
        // and invalid, with its length in place of 'valid'.
        ip = run(new DoesUserExist(), false, "CHECK_USER=9user-name-x");
        assertEquals("false", ip.substitute("$CHECK_USER_EXISTS$"));
        assertEquals("false", ip.substitute("$CHECK_USER_VALID$"));
        assertEquals("12", ip.substitute("$CHECK_USER_LENGTH$"));
        // Only "not true" is required for an unknown user; the exact failing value is left open.
        assertNotEquals("true", run(new CheckUserGID(), false, "SRV_USER=9user-name-x").substitute("$GID_VALID$"));
        assertEquals("false", run(new CheckUserHome(), false, "SRV_USER=bad name").substitute("$SRV_USER_HOME_EXISTS$"));
    }

    @Test
    public void userAddRefusedName() throws Exception {
        File fInstall = tmp.getRoot();
        // A colon in the name makes account creation fail with an ERROR: message. The shared
        // .Server folder is still made, but no folder for the user.
        HostRunner ip = run(new UserAdd(), false, "USERADD=bad:name", "USER_INSTALL_DIR=" + fInstall);
        assertTrue(ip.substitute("$USER_CREATION_FAILED$").startsWith("ERROR: "));
        assertTrue(new File(fInstall, "servercore/.Server").isDirectory());
        assertFalse(new File(fInstall, "servercore/.Server/bad:name").exists());

        // An install folder with a space: the home's parent on Linux, the home itself elsewhere
        File fSpaced = new File(fInstall, "inst dir");
        run(new UserAdd(), false, "USERADD=bad:name", "USER_INSTALL_DIR=" + fSpaced);
        assertTrue(new File(fSpaced, "servercore/.Server").isDirectory());
        // os.name is a JVM-wide property, so it is saved and restored in finally to keep later
        // tests on the real platform.
        String sOs = System.getProperty("os.name");
        System.setProperty("os.name", "AIX");
        try {
            run(new UserAdd(), false, "USERADD=bad:name", "USER_INSTALL_DIR=" + fSpaced);
        } finally {
            System.setProperty("os.name", sOs);
        }
        // With os.name set to AIX, the home folder named after the user is created even though the
        // account itself was refused.
        assertTrue(new File(fSpaced, "servercore/.Server/bad:name").isDirectory());
    }

    @Test
    public void hostsPortsAndMachineName() throws Exception {
        // Port 0 lets the OS pick ports. ssUsed stays bound so its port is busy. ssFree is closed
        // at once, so its port should be free when the check runs.
        ServerSocket ssUsed = new ServerSocket(0);
        ServerSocket ssFree = new ServerSocket(0);
        String sFree = String.valueOf(ssFree.getLocalPort());
        ssFree.close();
        try {
            HostRunner ip = run(new CheckPorts(), false, "PRODUCT_NAME=ArcGISPortal", "HTTP_PORT=" + ssUsed.getLocalPort(),
                    "HTTPS_PORT=" + sFree, "PGSQL_PORT=" + sFree, "RMI_PORT=" + sFree, "GF_JMX_PORT=" + sFree);
            assertEquals("used", ip.substitute("$CHECK_PORT_HTTP$"));
            assertEquals("free", ip.substitute("$CHECK_PORT_HTTPS$"));
        } finally {
            ssUsed.close();
        }
        // The outcome depends on this machine's hosts setup, so only the shape is asserted. The
        // result is passed or failed, and a message is present exactly when it failed.
        HostRunner ip = run(new CheckHosts(), false);
        assertTrue(ip.substitute("$CHECK_HOSTS_IP_ADDRESS$").matches("passed|failed"));
        assertEquals("failed".equals(ip.substitute("$CHECK_HOSTS_IP_ADDRESS$")), !"".equals(ip.substitute("$CHECK_HOSTS_IP_ADDRESS_MSG$")));

        // The short machine name must be non-empty and a prefix of the fully qualified name.
        ip = run(new GetMachineNameForServer(), false);
        String sName = ip.substitute("$Z_MACHINE_NAME_FOR_SERVER$");
        assertFalse(sName.isEmpty());
        assertTrue(ip.substitute("$Z_FQDN$").startsWith(sName));
    }

    /** CheckHosts's message, run in a child JVM (after sPrefix) where uname -n gives srv1.example.com and cat the hosts text. */
    String checkHostsMessage(String sHosts, String... sPrefix) throws Exception {
        File fBin = tmp.newFolder();
        // The stub uname prints a fixed FQDN. The stub cat prints the hosts text through printf,
        // so callers write line breaks as backslash-n and printf expands them.
        write(new File(fBin, "uname"), "#!/bin/sh\necho srv1.example.com\n").setExecutable(true);
        write(new File(fBin, "cat"), "#!/bin/sh\nprintf '" + sHosts + "'\n").setExecutable(true);
        // The prefix goes in front of the java command, so passing unshare -n runs the child JVM
        // without network access.
        List<String> lCmd = new ArrayList<>(Arrays.asList(sPrefix));
        // The child runs HostRunner's main with the action's class name, on this JVM's class path.
        lCmd.addAll(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                HostRunner.class.getName(), CheckHosts.class.getName()));
        // Output and errors are merged into one file, which is scanned once the child has exited.
        ProcessBuilder pb = new ProcessBuilder(lCmd).redirectErrorStream(true).redirectOutput(new File(fBin, "out"));
        // Putting the stub folder first on PATH makes the stubs win over the system uname and cat.
        pb.environment().put("PATH", fBin + File.pathSeparator + System.getenv("PATH"));
        pb.start().waitFor();
        // Returns the whole NAME=value line, or an empty string if the child printed no such line.
        for (String s : Files.readAllLines(new File(fBin, "out").toPath())) {
            if (s.startsWith("CHECK_HOSTS_IP_ADDRESS_MSG=")) {
                return s;
            }
        }
        return "";
    }

    /** Only a line holding the name or short name as a whole word gives the hosts address; without a network the message says so. */
    @Test
    public void hostsEntryMatchedByWholeName() throws Exception {
        String sHosts = "127.0.0.1 localhost\\n198.51.100.1 srv1.example.com srv1\\n198.51.100.2 srv1x\\n198.51.100.3 srv10\\n";
        assertTrue(checkHostsMessage(sHosts).contains(" 198.51.100.1, "));
        // The no-network case runs only where unshare -n succeeds.
        Assume.assumeTrue(new ProcessBuilder("sh", "-c", "unshare -n true 2>/dev/null").start().waitFor() == 0);
        assertTrue(checkHostsMessage(sHosts, "unshare", "-n").contains(
                MiscUtils.getResourceBundleString("BUT_THIS_SETUP_COULD_NOT_DETERMINE_AN_IP_ADDRESS_FOR_THIS_MACHINE.")));
    }

    @Test
    public void platformChecksOnLinux() throws Exception {
        Assume.assumeTrue("Linux".equals(System.getProperty("os.name")));
        // On Linux, the Solaris patch check and the bin-writable check must both pass.
        assertEquals("good", run(new CheckSolPatchLevel_120050(), false).substitute("$SOL_120050$"));
        assertEquals("true", run(new CheckUserBinWritable(), false).substitute("$Z_SOL10_USER_BIN_WRITABLE$"));
        HostRunner ip = run(new CheckCompatPackage(), false);
        // (?s) lets the pattern span lines of /etc/issue. On Red Hat or SUSE a package status is
        // required; elsewhere the package name stays empty.
        if (!new String(Files.readAllBytes(new File("/etc/issue").toPath())).matches("(?s).*(Red Hat|SUSE).*")) {
            assertEquals("", ip.substitute("$RPM_COMPAT_PACKAGE_NAME$"));
        } else {
            assertTrue(ip.substitute("$RPM_COMPAT_STATUS$").matches("Installed|NotInstalled"));
        }
    }

    @Test
    public void serverProcessesStarted() throws Exception {
        File fDir = tmp.getRoot();
        // The stub start-slapd copies sleep as ns-slapd and runs it in the background for 8
        // seconds. Its folder name carries the short machine name host1.
        File fSlapd = write(new File(fDir, "servercore/agsidsvr/agsldap/slapd-host1/start-slapd"),
                "#!/bin/sh\nd=$(dirname \"$0\")\ncp /bin/sleep \"$d/ns-slapd\"\n\"$d/ns-slapd\" 8 >/dev/null 2>&1 &\n");
        // The stub mwadm touches a marker file on start. On status it answers running once the
        // marker exists, and stopped before that.
        File fMwadm = write(new File(fDir, "servercore/mwcore/mw/bin/mwadm"),
                "#!/bin/sh\nf=$(dirname \"$0\")/started\n[ \"$1\" = start ] && touch \"$f\"\n"
                + "[ \"$1\" = status ] && { [ -f \"$f\" ] && echo running || echo stopped; }\nexit 0\n");
        fSlapd.setExecutable(true);
        fMwadm.setExecutable(true);
        // The directory server folder is found through Z_MACHINE_NAME_SHORT, and IS_DS_RUNNING
        // must come back true.
        assertEquals("true", run(new IsDSStopped(), false, "USER_INSTALL_DIR=" + fDir, "Z_MACHINE_NAME_SHORT=host1").substitute("$IS_DS_RUNNING$"));
        assertEquals("true", run(new IsMWECSStopped(), false, "USER_INSTALL_DIR=" + fDir).substitute("$IS_MWECS_RUNNING$"));
        // The marker file shows that mwadm start was actually called.
        assertTrue(new File(fMwadm.getParentFile(), "started").exists());
    }

    @Test
    public void devKitRefCountDecrementedOnUninstall() throws Exception {
        // Colons are escaped as Properties requires. The ArcGISServer entry names this host, so
        // only that entry should go and the count should drop from 2 to 1.
        File fRefs = write(new File(tmp.getRoot(), "devkit/.Setup/DevKit.properties"),
                "Z_DEVKIT_REFS=Engine\\:other,ArcGISServer\\:" + MiscUtils.runCommand("uname -n") + "\nZ_DEVKIT_REFCOUNT=2\n");
        // esri.properties points the action at the devkit home that holds DevKit.properties.
        File fEsri = write(new File(tmp.getRoot(), "esri.properties"), "Z_DEVKIT_HOME=" + tmp.getRoot() + "/devkit\n");
        run(new DecrementRefCount_DevKit_Server(), true, "ESRI_PROP_FILE_PATH=" + fEsri, "PRODUCT_NAME=ArcGISServer");
        Properties p = new Properties();
        FileReader r = new FileReader(fRefs);
        p.load(r);
        r.close();
        assertEquals("Engine:other", p.getProperty("Z_DEVKIT_REFS"));
        assertEquals("1", p.getProperty("Z_DEVKIT_REFCOUNT"));
    }

    /** Adjacent matching blocks at the install location are all removed; others stay. */
    @Test
    public void productRegistryCleaned() throws Exception {
        // The cleaner works on a fixed system path. The test therefore skips if a registry or
        // backup already exists, and deletes both in finally.
        File fReg = new File("/var/tmp/productregistry");
        File fBackup = new File("/var/tmp/productregistry.ArcGIS.backup");
        Assume.assumeFalse(fReg.exists() || fBackup.exists());
        String sLoc = "<location>/opt/srv/servercore/agsidsvr/agsldap</location>\n</compid>\n";
        String sKept = "<compid>slapd\n<location>/elsewhere</location>\n</compid>\n";
        String sOther = "<compid>other\n" + sLoc;
        try {
            // The fixture holds a slapd block at another location, then slapd and perldap blocks
            // at the install's agsldap location, then an 'other' block at that same location. Only
            // the slapd and perldap pair should vanish.
            write(fReg, "<prodreg>\n" + sKept + "<compid>slapd\n" + sLoc + "<compid>perldap\n" + sLoc + sOther + "</prodreg>\n");
            run(new ProductRegistryCleaner(), false, "USER_INSTALL_DIR=/opt/srv");
            assertEquals("<prodreg>\n" + sKept + sOther + "</prodreg>\n", new String(Files.readAllBytes(fReg.toPath()), StandardCharsets.UTF_8));
            // A backup of the registry must be left beside it.
            assertTrue(fBackup.exists());
        } finally {
            fReg.delete();
            fBackup.delete();
        }
    }
}
