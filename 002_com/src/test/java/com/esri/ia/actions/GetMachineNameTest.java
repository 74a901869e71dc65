package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The side-by-side chain GetMachineName, SetSxSVariables, ManageSxSDirs, WriteESRIPropFile,
 * ReadESRIPropFile on one runner, and the branches of those actions, GetPlatform and
 * SetCurrentESRIPropFilePath.
 */
public class GetMachineNameTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads a properties file and closes the stream even when loading fails; it is static so the
     * ref-count tests can import it.
     */
    static Properties load(File f) throws Exception
    {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        try { p.load(in); } finally { in.close(); }
        return p;
    }

    /**
     * Writes UTF-8 text after creating the parent folders; the ref-count tests import it as well.
     */
    static void write(File f, String sText) throws Exception
    {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), sText.getBytes("UTF-8"));
    }

    /**
     * HOME points into the temporary folder, so every file the actions make lands there; both
     * versions carry a trailing space, and 10.8.1 is expected back without it.
     */
    private HostRunner host(String sProduct)
    {
        HostRunner ip = new HostRunner();
        ip.setVariable("lax.nl.env.HOME", tmp.getRoot().getPath());
        ip.setVariable("PRODUCT_NAME", sProduct);
        ip.setVariable("BASE_VERSION", "10.8 ");
        ip.setVariable("Z_REAL_CD_VERSION", "10.8.1 ");
        return ip;
    }

    @Test
    public void sxsChainMakesDirsKeycodesAndPropFileAndReadsItBack() throws Exception
    {
        HostRunner ip = host("ArcGISEngineRT");
        // Each step feeds the next: the machine name feeds the side-by-side variables, those name
        // the folders made next, and the properties file written after them is read back last.
        new GetMachineName().install(ip);
        new SetSxSVariables().install(ip);
        new ManageSxSDirs().install(ip);
        new WriteESRIPropFile().install(ip);
        // Clearing ARCLICENSEHOME first shows that the value asserted below comes from the read.
        ip.setVariable("ARCLICENSEHOME", "");
        new ReadESRIPropFile().install(ip);

        String sMachine = ip.substitute("$Z_MACHINE_NAME$");
        String sShort = ip.substitute("$Z_MACHINE_NAME_SHORT$");
        // The short name is the part before the first dot of the full name, or the whole name when
        // it has none.
        assertFalse(sShort.isEmpty() || sShort.contains("."));
        assertTrue(sMachine.equals(sShort) || sMachine.startsWith(sShort + "."));
        String sEPF = tmp.getRoot() + "/.esriprogramfiles/" + sMachine;
        String sLicense = sEPF + "/esri/License10.8";
        assertEquals(sEPF, ip.substitute("$ESRI_PROGRAM_FILES$"));
        assertEquals("10.8.1", ip.substitute("$Z_RELEASE_VERSION$"));
        assertTrue(new File(sEPF, "CommonFiles").isDirectory());
        // The license folder takes its version from BASE_VERSION (License10.8), while the release
        // version comes from Z_REAL_CD_VERSION.
        assertTrue(new File(sLicense, "sysgen/keycodes").isFile());
        // no file of any version exists yet, so the unversioned path is written and read
        File fProps = new File(tmp.getRoot(), "ESRI.properties." + sMachine);
        Properties p = load(fProps);
        assertEquals(sEPF, p.getProperty("ESRI_PROGRAM_FILES"));
        assertEquals("10.8.1", p.getProperty("Z_REAL_VERSION"));
        assertEquals(fProps.getPath(), ip.substitute("$Z_ENGINE_PROP_FILE$"));
        assertEquals(sLicense, ip.substitute("$ARCLICENSEHOME$"));
        assertEquals("10.8.1", ip.substitute("$Z_REAL_VERSION$"));
    }

    @Test
    public void sxsDirsDependOnProduct() throws Exception
    {
        // For the reader product CommonFiles is made but the license folder is not.
        HostRunner ip = host("ArcReader");
        File fEPF = new File(tmp.getRoot(), "epf");
        ip.setVariable("ESRI_PROGRAM_FILES", fEPF.getPath());
        ip.setVariable("ARCLICENSEHOME", fEPF + "/License");
        new ManageSxSDirs().install(ip);
        assertTrue(new File(fEPF, "CommonFiles").isDirectory());
        assertFalse(new File(fEPF, "License").exists());

        ip.setVariable("PRODUCT_NAME", "ArcGISPortal");
        ip.setVariable("ESRI_PROGRAM_FILES", tmp.getRoot() + "/other");
        // For the portal product no folder is made at all.
        new ManageSxSDirs().install(ip);
        assertFalse(new File(tmp.getRoot(), "other").exists());
    }

    @Test
    public void sxsUninstallRemovesDotArcgisDirsOnlyWithoutRefs() throws Exception
    {
        HostRunner ip = host("ArcGISEngineRT");
        new GetMachineName().install(ip);
        File fHome = tmp.newFolder("user");
        File fVersion = new File(fHome, ".arcgis10.8");
        File fMachine = new File(fVersion, "." + ip.substitute("$Z_MACHINE_NAME$"));
        assertTrue(fMachine.mkdirs());
        File fProps = new File(tmp.getRoot(), "esri.properties");
        ip.setVariable("ESRI_PROP_FILE_PATH", fProps.getPath());
        ip.setVariable("UNIX_USER_HOME", fHome.getPath());

        // A product ref count of 1 keeps the machine folder.
        write(fProps, "Z_SXS_DOTARCGIS_PRODUCT_REF_COUNT=1\n");
        new ManageSxSDirs().uninstall(ip);
        assertTrue(fMachine.exists());

        // With the product count at 0 the machine folder goes, but a machine count of 1 keeps the
        // version folder.
        write(fProps, "Z_SXS_DOTARCGIS_PRODUCT_REF_COUNT=0\nZ_SXS_DOTARCGIS_MACHINE_REF_COUNT=1\n");
        new ManageSxSDirs().uninstall(ip);
        assertFalse(fMachine.exists());
        assertTrue(fVersion.exists());

        assertTrue(fMachine.mkdir());
        // With no properties file both counts are absent and the version folder is removed too.
        fProps.delete();
        new ManageSxSDirs().uninstall(ip);
        assertFalse(fVersion.exists());
    }

    @Test
    public void currentPropFileIsVersionedAndSdkWritesHomes() throws Exception
    {
        // SetCurrentESRIPropFilePath builds a hidden path in HOME with a version suffix; for the
        // SDK product WriteESRIPropFile also writes both homes.
        HostRunner ip = host("ArcObjectsSDKJava");
        ip.setVariable("SIMPLE_VERSION", "10.8");
        ip.setVariable("Z_ENGINE_HOME", "/opt/engine");
        ip.setVariable("Z_DEVKIT_HOME", "/opt/devkit");
        new SetCurrentESRIPropFilePath().install(ip);
        String sPath = ip.substitute("$ESRI_PROP_FILE_PATH$");
        assertTrue(sPath, sPath.startsWith(tmp.getRoot() + "/.ESRI.properties.") && sPath.endsWith(".10.8"));

        new WriteESRIPropFile().install(ip);
        assertEquals("/opt/engine", load(new File(sPath)).getProperty("Z_ENGINE_HOME"));
        assertEquals("/opt/devkit", load(new File(sPath)).getProperty("Z_DEVKIT_HOME"));

        // Uninstall writes the now empty Z_DEVKIT_HOME, so the key stays in the file with an empty
        // value.
        ip.setVariable("Z_DEVKIT_HOME", "");
        new WriteESRIPropFile().uninstall(ip);
        assertEquals("", load(new File(sPath)).getProperty("Z_DEVKIT_HOME"));
    }

    @Test
    public void readWithoutPropFileClearsEnginePropFile()
    {
        HostRunner ip = host("ArcGISJavaDoc");
        // With no file at this path, the read clears the stale Z_ENGINE_PROP_FILE rather than
        // keeping it.
        ip.setVariable("ESRI_PROP_FILE_PATH", tmp.getRoot() + "/none.properties");
        ip.setVariable("Z_ENGINE_PROP_FILE", "/stale");
        new ReadESRIPropFile().install(ip);
        assertEquals("", ip.substitute("$Z_ENGINE_PROP_FILE$"));
    }

    @Test
    public void getPlatformSetsLinuxAndItsFlavour() throws Exception
    {
        HostRunner ip = new HostRunner();
        new GetPlatform().install(ip);
        // PLATFORM must be Linux, so this test only passes on a Linux machine.
        assertEquals("Linux", ip.substitute("$PLATFORM$"));
        // The expected flavour is derived the same way: Red Hat gives RH, then SUSE gives SUSE,
        // and anything else or no /etc/issue gives Unknown.
        String sIssue = new File("/etc/issue").exists() ? new String(Files.readAllBytes(new File("/etc/issue").toPath()), "UTF-8") : "";
        assertEquals(sIssue.contains("Red Hat") ? "RH" : sIssue.contains("SUSE") ? "SUSE" : "Unknown", ip.substitute("$LINUX_OS$"));
    }
}
