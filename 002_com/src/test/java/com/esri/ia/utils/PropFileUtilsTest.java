/*
 * Checks that PropFileUtils.listInstalledProducts reads a legacy properties file in a JUnit
 * temporary folder and reports each product with its install folder, comma-separated, in file
 * order.
 */
package com.esri.ia.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropFileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each product of a legacy properties file keeps its own install folder. */
    @Test
    public void legacyProductsListed() throws Exception {
        File f = tmp.newFile("esri.properties");
        // Each key has the form Z_<product>_INSTALL_DIR, and the expected result keeps only the
        // middle part, so Z_ArcReader_INSTALL_DIR becomes ArcReader.
        Files.write(f.toPath(), "Z_ArcGISServer_INSTALL_DIR=/opt/arcgis/server\nZ_ArcReader_INSTALL_DIR=/opt/arcgis/reader\n".getBytes());
        assertEquals("ArcGISServer:/opt/arcgis/server,ArcReader:/opt/arcgis/reader",
                PropFileUtils.listInstalledProducts(f.getPath(), tmp.getRoot().getPath(), "10.8", false));
    }
}
