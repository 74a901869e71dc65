/*
 * Drives the uninstall-side actions against one properties file in a temporary folder. Each test
 * builds runners whose ESRI_PROP_FILE_PATH points at that file, calls the actions' install or
 * uninstall in turn, and then checks runner variables through substitute() and files on disk.
 * Actions run on different runners still share state through that file, so the order of calls
 * matters: registration comes before the defense query and before unregistration. The file helpers
 * load and write come from GetMachineNameTest.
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
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Install-dir registration and the uninstall clean-up: RegisterProductInstallDir,
 * QueryDefenseInstall, UninstallCleanup and UninstallDotArcgis.
 */
public class UninstallCleanupTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every runner from here points at the same esri.properties, which is how one product's
     * registration becomes visible to another product's runner.
     */
    private HostRunner host(String sProduct)
    {
        HostRunner ip = new HostRunner();
        ip.setVariable("ESRI_PROP_FILE_PATH", tmp.getRoot() + "/esri.properties");
        ip.setVariable("PRODUCT_NAME", sProduct);
        return ip;
    }

    @Test
    public void registeredDirsAreFoundByDefenseQueryAndUnregistered() throws Exception
    {
        File fProps = new File(tmp.getRoot(), "esri.properties");
        HostRunner ip = host("MilitaryAnalyst");
        ip.setVariable("USER_INSTALL_DIR", "/opt/ma");
        new RegisterProductInstallDir().install(ip);
        // The stale value shows that the query overwrites MOLE_INSTALL_FOUND with an empty string
        // when no MOLE dir is registered, rather than leaving it as it was.
        ip.setVariable("MOLE_INSTALL_FOUND", "/stale");
        new QueryDefenseInstall().uninstall(ip);
        assertEquals("", ip.substitute("$MOLE_INSTALL_FOUND$"));

        HostRunner ipMole = host("MOLE");
        ipMole.setVariable("USER_INSTALL_DIR", "/opt/mole");
        // The version has spaces around it, and the check below expects Z_REAL_VERSION to be
        // stored as the trimmed "10.8.1".
        ipMole.setVariable("Z_REAL_CD_VERSION", " 10.8.1 ");
        new RegisterProductInstallDir().install(ipMole);
        new QueryDefenseInstall().uninstall(ipMole);
        // The MOLE runner finds the MilitaryAnalyst dir only because the first runner registered
        // it in the shared file.
        assertEquals("/opt/ma", ipMole.substitute("$MILITARY_ANALYST_INSTALL_FOUND$"));

        // Unregistering MilitaryAnalyst removes only its own key; the MOLE dir and the stored
        // version stay in the file.
        new RegisterProductInstallDir().uninstall(ip);
        Properties p = load(fProps);
        assertNull(p.getProperty("Z_MilitaryAnalyst_INSTALL_DIR"));
        assertEquals("/opt/mole", p.getProperty("Z_MOLE_INSTALL_DIR"));
        assertEquals("10.8.1", p.getProperty("Z_REAL_VERSION"));

        // With the file gone, unregistering again must not create it anew.
        assertTrue(fProps.delete());
        new RegisterProductInstallDir().uninstall(ip);
        assertFalse(fProps.exists());
    }

    @Test
    public void sxsCleanupRemovesUnusedPropFileAndJres() throws Exception
    {
        File fProps = new File(tmp.getRoot(), "esri.properties");
        File fInstall = tmp.newFolder("inst");
        write(new File(fInstall, ".Setup/jre/lib/rt.jar"), "x");
        write(new File(fInstall, "java/jre/bin/java"), "x");
        // The product's own key has an empty value and no other product is listed, so cleanup
        // deletes the file as well as .Setup and java under the install dir.
        write(fProps, "Z_ArcGISEngineRT_INSTALL_DIR=\n");
        HostRunner ip = host("ArcGISEngineRT");
        ip.setVariable("USER_INSTALL_DIR", fInstall.getPath());
        new UninstallCleanup().uninstall(ip);
        assertFalse(fProps.exists());
        assertFalse(new File(fInstall, ".Setup").exists());
        assertFalse(new File(fInstall, "java").exists());

        // A second product with a non-empty dir is now registered, so the file is kept.
        write(fProps, "Z_ArcReader_INSTALL_DIR=/opt/reader\n");
        new UninstallCleanup().uninstall(ip);
        assertTrue(fProps.exists());
    }

    @Test
    public void nosxsCleanupKeepsEngineJreWhileDevKitRemains() throws Exception
    {
        File fEngine = tmp.newFolder("engine");
        File fDevKitProps = new File(tmp.getRoot(), "devkit/.Setup/DevKit.properties");
        write(new File(fEngine, "java/jre/bin/java"), "x");
        write(new File(fEngine, ".ia_jre/bin/java"), "x");
        // A DevKit refcount of 1 keeps the engine's java dir, but .ia_jre is removed all the same.
        write(fDevKitProps, "Z_DEVKIT_REFCOUNT=1\n");
        HostRunner ip = host("ArcIMS");
        ip.setVariable("Z_ENGINE_HOME", fEngine.getPath());
        ip.setVariable("Z_DEVKIT_HOME", tmp.getRoot() + "/devkit");

        new UninstallCleanup().uninstall(ip);
        assertTrue(new File(fEngine, "java/jre/bin/java").exists());
        assertFalse(new File(fEngine, ".ia_jre").exists());

        // Once the DevKit properties file is gone, the same call also removes the engine's java
        // dir.
        assertTrue(fDevKitProps.delete());
        new UninstallCleanup().uninstall(ip);
        assertFalse(new File(fEngine, "java").exists());
    }

    @Test
    public void dotArcgisRemovedWholeUnlessSeveralMachinesUseIt() throws Exception
    {
        File fHome = tmp.newFolder("home");
        assertTrue(new File(fHome, ".arcgis/.host1").mkdirs());
        // One dot-named subdirectory sits beside a plain one, and with that layout removal of the
        // whole .arcgis dir is flagged "true".
        new File(fHome, ".arcgis/plain").mkdir();
        HostRunner ip = host("ArcGISServer");
        ip.setVariable("UNIX_USER_HOME", fHome.getPath());
        // GetMachineName sets Z_MACHINE_NAME, which the dir expected at the last assertion is
        // built from.
        new GetMachineName().install(ip);
        new UninstallDotArcgis().uninstall(ip);
        assertEquals("true", ip.substitute("$Z_REMOVE_DOT_ARCGIS$"));

        // A second dot-named dir means several machines share .arcgis, so only this machine's own
        // dir is named in Z_DOT_ARCGIS_DIR.
        new File(fHome, ".arcgis/.host2").mkdir();
        new UninstallDotArcgis().uninstall(ip);
        assertEquals("false", ip.substitute("$Z_REMOVE_DOT_ARCGIS$"));
        assertEquals(fHome + "/.arcgis/." + ip.substitute("$Z_MACHINE_NAME$"), ip.substitute("$Z_DOT_ARCGIS_DIR$"));

        HostRunner ipEngine = host("ArcGISEngineRT");
        ipEngine.setVariable("UNIX_USER_HOME", fHome.getPath());
        // For ArcGISEngineRT the action leaves Z_REMOVE_DOT_ARCGIS unset, so it substitutes to an
        // empty string.
        new UninstallDotArcgis().uninstall(ipEngine);
        assertEquals("", ipEngine.substitute("$Z_REMOVE_DOT_ARCGIS$"));
    }
}
