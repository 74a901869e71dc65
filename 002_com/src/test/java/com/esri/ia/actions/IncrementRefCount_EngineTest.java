/*
 * Sets up a temporary engine home and dev kit home, each with .Setup, plus an esri.properties
 * naming both and merge/build.txt holding 1234. host gives a fresh runner for each product and
 * mode with the same paths, so several products can act on one set of properties files in turn.
 * load and write come from GetMachineNameTest. After each install or uninstall step, the tests
 * read Engine.properties or DevKit.properties back from disk.
 */
package com.esri.ia.actions;

import static com.esri.ia.actions.GetMachineNameTest.load;
import static com.esri.ia.actions.GetMachineNameTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Ref counts in Engine.properties and DevKit.properties, and the uninstall actions that read them:
 * IncrementRefCount_Engine then UninstallOK on one runner, IncrementRefCount_DevKit,
 * UnregisterComponents and ServicePackUninstallFilesCheck.
 */
public class IncrementRefCount_EngineTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File fEsriProps;
    private File fEngine;
    private File fDevKit;

    @Before
    public void setUp() throws Exception
    {
        fEsriProps = new File(tmp.getRoot(), "esri.properties");
        fEngine = tmp.newFolder("engine");
        fDevKit = tmp.newFolder("devkit");
        new File(fEngine, ".Setup").mkdir();
        new File(fDevKit, ".Setup").mkdir();
        // build.txt holds only 1234, which is expected to show up as Z_ENGINE_BUILD.
        write(new File(tmp.getRoot(), "merge/build.txt"), "1234\n");
        write(fEsriProps, "Z_ENGINE_HOME=" + fEngine + "\nZ_DEVKIT_HOME=" + fDevKit + "\n");
    }

    private HostRunner host(String sProduct, String sMode)
    {
        HostRunner ip = new HostRunner();
        ip.setVariable("ESRI_PROP_FILE_PATH", fEsriProps.getPath());
        ip.setVariable("PRODUCT_NAME", sProduct);
        ip.setVariable("Z_MW_MODE", sMode);
        ip.setVariable("Z_MERGE_LOCATION", tmp.getRoot() + "/merge");
        // The trailing space is expected to be trimmed, so Z_REAL_VERSION reads 10.8.
        ip.setVariable("Z_REAL_CD_VERSION", "10.8 ");
        ip.setVariable("Z_ENGINE_HOME", fEngine.getPath());
        ip.setVariable("Z_DEVKIT_HOME", fDevKit.getPath());
        return ip;
    }

    /**
     * Every call loads the file again, so assertions see the latest write.
     */
    private Properties engine() throws Exception
    {
        return load(new File(fEngine, ".Setup/Engine.properties"));
    }

    @Test
    public void engineInstallIncrementsAndUninstallDecrementsThenUninstallOK() throws Exception
    {
        HostRunner ip = host("ArcGISServer", "enterprise");
        // A server enterprise install that reports no existing enterprise runtime starts the
        // enterprise count at 1. It also records enterprise mode for both Engine and ArcGISServer.
        ip.setVariable("ZC_MW_ENTERPRISE_INSTALLED", "false");
        new IncrementRefCount_Engine().install(ip);
        Properties p = engine();
        assertEquals("1", p.getProperty("Z_ENGINE_REFCOUNT"));
        assertTrue(p.getProperty("Z_ENGINE_REFS").startsWith("ArcGISServer:"));
        assertEquals("1", p.getProperty("Z_MWENTERPRISE_REFCOUNT"));
        assertEquals("true", p.getProperty("Z_MW_Engine_enterprise"));
        assertEquals("true", p.getProperty("Z_MW_ArcGISServer_enterprise"));
        assertEquals("1234", p.getProperty("Z_ENGINE_BUILD"));
        assertEquals("10.8", p.getProperty("Z_REAL_VERSION"));

        // Uninstall followed by UninstallOK on the same runner brings both counts to 0 and marks
        // both the engine and the dev kit for removal.
        new IncrementRefCount_Engine().uninstall(ip);
        new UninstallOK().uninstall(ip);
        p = engine();
        assertEquals("0", p.getProperty("Z_ENGINE_REFCOUNT"));
        assertEquals("0", p.getProperty("Z_MWENTERPRISE_REFCOUNT"));
        assertEquals("true", ip.substitute("$ZC_UNINSTALL_ENGINE$"));
        assertEquals("true", ip.substitute("$ZC_UNINSTALL_DEVKIT$"));
    }

    /** An app whose name lies inside a listed one is a separate reference; the count never goes below 0. */
    @Test
    public void refsMatchWholeEntriesAndCountStopsAtZero() throws Exception
    {
        // Server is only part of the name ArcGISServer and not a whole entry in Z_ENGINE_REFS, so
        // uninstalling it leaves the count at 1.
        new IncrementRefCount_Engine().install(host("ArcGISServer", "professional"));
        new IncrementRefCount_Engine().uninstall(host("Server", "professional"));
        assertEquals("1", engine().getProperty("Z_ENGINE_REFCOUNT"));

        // Installing Server adds a separate entry, giving 2; uninstalling it returns the count to
        // 1 with ArcGISServer still listed first.
        new IncrementRefCount_Engine().install(host("Server", "professional"));
        assertEquals("2", engine().getProperty("Z_ENGINE_REFCOUNT"));
        new IncrementRefCount_Engine().uninstall(host("Server", "professional"));
        assertEquals("1", engine().getProperty("Z_ENGINE_REFCOUNT"));
        assertTrue(engine().getProperty("Z_ENGINE_REFS").startsWith("ArcGISServer:"));

        // The file is rewritten with a count of 0 but the same refs. Removing ArcGISServer then
        // leaves 0, not -1, and an empty refs value.
        write(new File(fEngine, ".Setup/Engine.properties"), "Z_ENGINE_REFCOUNT=0\nZ_ENGINE_REFS=" + engine().getProperty("Z_ENGINE_REFS") + "\n");
        new IncrementRefCount_Engine().uninstall(host("ArcGISServer", "professional"));
        assertEquals("0", engine().getProperty("Z_ENGINE_REFCOUNT"));
        assertEquals("", engine().getProperty("Z_ENGINE_REFS"));
    }

    @Test
    public void otherProductsJoinEnterpriseCountOnlyOnceItExistsAndKeepEngine() throws Exception
    {
        HostRunner ip = host("ArcReader", "enterprise");
        // ArcReader installs in enterprise mode before any enterprise count exists, so the
        // enterprise count stays unset.
        new IncrementRefCount_Engine().install(ip);
        assertNull(engine().getProperty("Z_MWENTERPRISE_REFCOUNT"));

        HostRunner ipServer = host("ArcGISServer", "enterprise");
        ipServer.setVariable("ZC_MW_ENTERPRISE_INSTALLED", "false");
        // Once the server starts the enterprise count, ArcIMS joins it. The engine count is 3
        // (ArcReader, ArcGISServer, ArcIMS) and the enterprise count is 2.
        new IncrementRefCount_Engine().install(ipServer);
        new IncrementRefCount_Engine().install(host("ArcIMS", "enterprise"));
        assertEquals("3", engine().getProperty("Z_ENGINE_REFCOUNT"));
        assertEquals("2", engine().getProperty("Z_MWENTERPRISE_REFCOUNT"));

        // ArcReader never joined the enterprise count, so removing it lowers only the engine
        // count, to 2. ZC_UNINSTALL_ENGINE stays empty because references remain.
        new IncrementRefCount_Engine().uninstall(ip);
        new UninstallOK().uninstall(ip);
        assertEquals("2", engine().getProperty("Z_ENGINE_REFCOUNT"));
        assertEquals("2", engine().getProperty("Z_MWENTERPRISE_REFCOUNT"));
        assertEquals("", ip.substitute("$ZC_UNINSTALL_ENGINE$"));
    }

    @Test
    public void devKitInstallIncrementsAndUninstallDecrementsExceptForServer() throws Exception
    {
        File fDevKitProps = new File(fDevKit, ".Setup/DevKit.properties");
        // The SDK install records DevKit's professional mode in Engine.properties, while its count
        // goes to DevKit.properties.
        new IncrementRefCount_DevKit().install(host("ArcObjectsSDKJava", "professional"));
        assertEquals("1", load(fDevKitProps).getProperty("Z_DEVKIT_REFCOUNT"));
        assertEquals("true", engine().getProperty("Z_MW_DevKit_professional"));

        HostRunner ipServer = host("ArcGISServer", "enterprise");
        new IncrementRefCount_DevKit().install(ipServer);
        // For ArcGISServer, install raises the dev kit count to 2, but uninstall leaves it at 2.
        new IncrementRefCount_DevKit().uninstall(ipServer);
        assertEquals("2", load(fDevKitProps).getProperty("Z_DEVKIT_REFCOUNT"));

        HostRunner ip = host("ArcObjectsSDKJava", "professional");
        // Uninstalling the SDK lowers the count to 1, and with a reference left
        // ZC_UNINSTALL_DEVKIT stays empty.
        new IncrementRefCount_DevKit().uninstall(ip);
        new UninstallOK().uninstall(ip);
        assertEquals("1", load(fDevKitProps).getProperty("Z_DEVKIT_REFCOUNT"));
        assertEquals("", ip.substitute("$ZC_UNINSTALL_DEVKIT$"));
    }

    @Test
    public void unregisterRunsScriptForEachRecordedModeAndDropsPropFile() throws Exception
    {
        File fScript = new File(fEngine, ".Setup/unregisterEngine");
        // The script appends its arguments to modes.log beside itself, so the log shows each mode
        // it was run for.
        write(fScript, "#!/bin/sh\necho \"$@\" >> \"$(dirname \"$0\")/modes.log\"\n");
        assertTrue(fScript.setExecutable(true));
        // Both the lowercase true and the uppercase TRUE value are expected to run the script,
        // professional first.
        write(new File(fEngine, ".Setup/Engine.properties"), "Z_MW_Engine_professional=true\nZ_MW_Engine_enterprise=TRUE\n");

        new UnregisterComponents().uninstall(host("Engine", ""));
        assertEquals("professional\nenterprise\n", new String(Files.readAllBytes(new File(fEngine, ".Setup/modes.log").toPath()), "UTF-8"));
        // Both mode properties are expected to remain with empty values, and esri.properties to be
        // removed.
        assertEquals("", engine().getProperty("Z_MW_Engine_professional"));
        assertEquals("", engine().getProperty("Z_MW_Engine_enterprise"));
        assertFalse(fEsriProps.exists());
    }

    @Test
    public void unregisterDevKitWhileEngineRemainsBlanksOnlyItsHome() throws Exception
    {
        // Engine.properties still shows a count of 1, so unregistering DevKit keeps
        // esri.properties and blanks only Z_DEVKIT_HOME.
        write(new File(fEngine, ".Setup/Engine.properties"), "Z_ENGINE_REFCOUNT=1\n");
        new UnregisterComponents().uninstall(host("DevKit", ""));
        assertEquals("", load(fEsriProps).getProperty("Z_DEVKIT_HOME"));
        assertEquals(fEngine.getPath(), load(fEsriProps).getProperty("Z_ENGINE_HOME"));
    }

    @Test
    public void servicePackFilesDeletedOnlyOnceEngineRefsAreGone() throws Exception
    {
        // The list names folders before the files inside them; lib/keep is not listed.
        write(new File(fEngine, ".Setup/sp1engine.new-file-list"), "bin\nbin/sub\nbin/sub/a.so\nbin/b\n");
        write(new File(fEngine, "bin/sub/a.so"), "x");
        write(new File(fEngine, "bin/b"), "x");
        write(new File(fEngine, "lib/keep"), "x");
        write(new File(fEngine, ".Setup/Engine.properties"), "Z_ENGINE_REFCOUNT=1\n");
        HostRunner ip = host("ArcGISEngineRT", "");
        ip.setVariable("USER_INSTALL_DIR", fEngine.getPath());

        // While the engine count is 1, no listed file is deleted.
        new ServicePackUninstallFilesCheck().uninstall(ip);
        assertTrue(new File(fEngine, "bin/sub/a.so").exists());

        write(new File(fEngine, ".Setup/Engine.properties"), "Z_ENGINE_REFCOUNT=0\n");
        // At count 0 the listed files and the emptied bin tree are removed, while the unlisted
        // lib/keep stays.
        new ServicePackUninstallFilesCheck().uninstall(ip);
        assertFalse(new File(fEngine, "bin").exists());
        assertTrue(new File(fEngine, "lib/keep").exists());
    }
}
