/*
 * Tests three actions that settle install paths: DetermineInstallDir adds an arcgis level to the
 * chosen folder for some products, while the two home actions read Z_ENGINE_HOME and Z_DEVKIT_HOME
 * from the properties file and copy them into USER_INSTALL_DIR. installDir() sets product and
 * folder on the shared runner and returns the adjusted folder.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DetermineInstallDir, DetermineEngineHome and DetermineDevKitHome. */
public class DetermineInstallDirTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final HostRunner ip = new HostRunner();

    private String installDir(String sProduct, String sDir) {
        ip.setVariable("PRODUCT_NAME", sProduct);
        ip.setVariable("USER_INSTALL_DIR", sDir);
        new DetermineInstallDir().install(ip);
        return ip.substitute("$USER_INSTALL_DIR$");
    }

    @Test
    public void arcgisFolderAppended() {
        // /opt gets /arcgis appended, a path that already ends in arcgis is kept, the data store
        // gets a further datastore level, and the server product is left unchanged.
        assertEquals("/opt/arcgis", installDir("ArcGISEngineRT", "/opt"));
        assertEquals("/opt/arcgis", installDir("ArcGISEngineRT", "/opt/arcgis"));
        assertEquals("/opt/arcgis/datastore", installDir("ArcGISDataStore", "/opt"));
        assertEquals("/opt", installDir("ArcGISServer", "/opt"));
    }

    @Test
    public void homesReadFromPropertiesFile() throws Exception {
        File fProps = new File(tmp.getRoot(), "esri.properties");
        Files.write(fProps.toPath(), "Z_ENGINE_HOME=/e/arcgis\nZ_DEVKIT_HOME=/d/arcgis\n".getBytes());
        ip.setVariable("ESRI_PROP_FILE_PATH", fProps);
        ip.setVariable("PRODUCT_NAME", "ArcObjectsSDKCPP");
        // Each home action overwrites USER_INSTALL_DIR, so the devkit run that follows replaces
        // the engine home there.
        new DetermineEngineHome().install(ip);
        assertEquals("/e/arcgis,/e/arcgis", ip.substitute("$Z_ENGINE_HOME$,$USER_INSTALL_DIR$"));
        new DetermineDevKitHome().install(ip);
        assertEquals("/d/arcgis,/d/arcgis", ip.substitute("$Z_DEVKIT_HOME$,$USER_INSTALL_DIR$"));
    }

    @Test
    public void missingPropertiesFileKeepsDefaultsAndRuntimesAreLeftAlone() {
        // With no properties file the engine home falls back to USER_INSTALL_DIR and the devkit
        // home to MM_DEVKIT_HOME, which then also becomes USER_INSTALL_DIR.
        ip.setVariable("ESRI_PROP_FILE_PATH", tmp.getRoot() + "/missing");
        ip.setVariable("PRODUCT_NAME", "ArcObjectsSDKCPP");
        ip.setVariable("USER_INSTALL_DIR", "/opt/arcgis");
        ip.setVariable("MM_DEVKIT_HOME", "/mm/arcgis");
        new DetermineEngineHome().install(ip);
        assertEquals("/opt/arcgis", ip.substitute("$Z_ENGINE_HOME$"));
        new DetermineDevKitHome().install(ip);
        assertEquals("/mm/arcgis,/mm/arcgis", ip.substitute("$Z_DEVKIT_HOME$,$USER_INSTALL_DIR$"));

        // For the reader product neither action sets anything, so all three variables substitute
        // as empty.
        HostRunner ipRuntime = new HostRunner();
        ipRuntime.setVariable("PRODUCT_NAME", "ArcReader");
        new DetermineEngineHome().install(ipRuntime);
        new DetermineDevKitHome().install(ipRuntime);
        assertEquals(",,", ipRuntime.substitute("$Z_ENGINE_HOME$,$Z_DEVKIT_HOME$,$USER_INSTALL_DIR$"));
    }
}
