/*
 * Tests CheckPreviousInstallation using a temporary home, an esri.properties path and version
 * 10.8, all set in setUp on the runner each test uses. The scenarios are an engine home with an
 * mwadm binary and the checkProcesses script, an older 10.7 install listed only in the properties
 * file, parsing of process lines, and the SDK install dir taken from Z_DEVKIT_HOME. Results are
 * read back through substitute.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.ia.utils.MiscUtils;
import com.esri.ia.utils.Products;
import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckPreviousInstallationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final HostRunner ip = new HostRunner();
    private File fHome;

    @Before
    public void setUp() {
        fHome = new File(tmp.getRoot(), "home");
        fHome.mkdir();
        // The launcher's HOME and USER_HOME both point at the same temporary folder.
        ip.setVariable("lax.nl.env.HOME", fHome);
        ip.setVariable("USER_HOME", fHome);
        ip.setVariable("ESRI_PROP_FILE_PATH", tmp.getRoot() + "/esri.properties");
        ip.setVariable("SIMPLE_VERSION", "10.8");
        ip.setVariable("Z_REAL_CD_VERSION", "10.8");
    }

    @Test
    public void engineHomeReusedAndItsProcessesChecked() throws Exception {
        File fEngine = new File(tmp.getRoot(), "engine");
        new File(fEngine, ".Setup").mkdirs();
        new File(fEngine, "vmw/mw/bin").mkdirs();
        // An empty mwadm file under vmw/mw/bin is enough for the engine home to be treated as a
        // runtime whose processes are checked.
        new File(fEngine, "vmw/mw/bin/mwadm").createNewFile();
        File fTools = new File(tmp.getRoot(), "cd/ArcGISPortal/mwTools");
        fTools.mkdirs();
        // checkProcesses is copied from ../stubs/mwTools relative to the working directory.
        Files.copy(Paths.get("../stubs/mwTools/checkProcesses"), fTools.toPath().resolve("checkProcesses"));
        ip.setVariable("lax.nl.env.exact_case.CD_ROOT", tmp.getRoot() + "/cd");
        ip.setVariable("PRODUCT_NAME", "ArcGISPortal");
        ip.setVariable("Z_ENGINE_HOME", fEngine);
        ip.setVariable("Z_INSTALLED_REAL_VERSION", "10.8");
        new CheckPreviousInstallation().install(ip);
        // USER_INSTALL_DIR is expected to become the engine home, with ZC_PREVIOUS_INSTALLATION
        // false and ZC_PREVIOUS_ARC9_INSTALLATION true.
        assertEquals(fEngine.getPath(), ip.substitute("$USER_INSTALL_DIR$"));
        assertEquals("false,true", ip.substitute("$ZC_PREVIOUS_INSTALLATION$,$ZC_PREVIOUS_ARC9_INSTALLATION$"));
        // The two texts are joined so that a single comparison checks both are empty.
        assertEquals("", ip.substitute("$ZC_FILES_IN_USE_TXT$$ZC_PRODUCT_CONFLICT_TXT$"));
    }

    @Test
    public void olderReleaseListsInstalledProducts() throws Exception {
        // CommonFiles exists but holds no .install files: the properties file is read instead
        new File(fHome, ".esriprogramfiles/" + MiscUtils.runCommand("uname -n") + "/CommonFiles").mkdirs();
        // With an installed version of 10.7, each Z_<product>_INSTALL_DIR entry should appear as
        // its visible name plus " (10.7)" on its own line. The list sits between ":" with a blank
        // line and a closing blank line.
        Files.write(Paths.get(tmp.getRoot() + "/esri.properties"),
            "Z_ArcGISServerJavaADF_INSTALL_DIR=/opt/arcgis/adf\nZ_ArcGISServer_INSTALL_DIR=/opt/arcgis/server\n".getBytes());
        ip.setVariable("PRODUCT_NAME", "ArcGISEngineRT");
        ip.setVariable("Z_INSTALLED_REAL_VERSION", "10.7");
        new CheckPreviousInstallation().install(ip);
        String sText = ip.substitute("$ZC_PRODUCT_CONFLICT_TXT$");
        assertTrue(sText, sText.contains(":\n\n" + Products.getProductNameVisible("ArcGISServerJavaADF") + " (10.7)\n"
            + Products.getProductNameVisible("ArcGISServer") + " (10.7)\n\n"));
    }

    @Test
    public void eachProcessLineGivesItsPidAndName() {
        // Each process line gives a PID and a name, and each entry starts with a newline: "1234
        // user 00:01 mwrpcss" becomes "\nPID 1234 : mwrpcss". The trailing newline adds no empty
        // entry.
        assertEquals("\nPID 1234 : mwrpcss\nPID 5678 : watchdog",
            CheckPreviousInstallation.processCommand("1234 user 00:01 mwrpcss\n5678 user 00:02 watchdog\n"));
    }

    @Test
    public void sdkInstallDirFromDevKitHomeOrNoneFound() throws Exception {
        ip.setVariable("PRODUCT_NAME", "ArcObjectsSDKJava");
        ip.setVariable("Z_DEVKIT_HOME", "/opt/arcgis/devkit");
        new CheckPreviousInstallation().install(ip);
        // USER_INSTALL_DIR is expected to be the parent of Z_DEVKIT_HOME, so /opt/arcgis/devkit
        // gives /opt/arcgis, and an engine runtime counts as found.
        assertEquals("/opt/arcgis", ip.substitute("$USER_INSTALL_DIR$"));
        assertEquals("false", ip.substitute("$Z_DEVKIT_NO_ERT_FOUND$"));

        // Clearing Z_DEVKIT_HOME on the same runner is expected to set the no-runtime flag.
        ip.setVariable("Z_DEVKIT_HOME", "");
        new CheckPreviousInstallation().install(ip);
        assertEquals("true", ip.substitute("$Z_DEVKIT_NO_ERT_FOUND$"));
    }
}
