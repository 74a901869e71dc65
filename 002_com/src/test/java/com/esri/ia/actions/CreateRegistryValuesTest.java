/*
 * Tests CreateRegistryValues: the shapes of the install time and date, and where the build number
 * comes from. The number is read from build.txt in the merge location, or for ArcGISServer from
 * .Setup/build_number under the install dir. A single runner is reused, so each step changes only
 * the variables it needs.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateRegistryValuesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void timeDateAndBuildNumber() throws Exception {
        HostRunner ip = new HostRunner();
        // From "Build 10.8 3456 final" the expected build number is the third word, 3456.
        Files.write(new File(tmp.getRoot(), "build.txt").toPath(), "Build 10.8 3456 final\n".getBytes());
        ip.setVariable("Z_MERGE_LOCATION", tmp.getRoot());
        new CreateRegistryValues().install(ip);
        // The time must look like HH:MM:SS and the date like three two-digit fields separated by
        // slashes; the value itself is the failure message.
        assertTrue(ip.substitute("$Z_INSTALL_TIME$"), ip.substitute("$Z_INSTALL_TIME$").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(ip.substitute("$Z_INSTALL_DATE$"), ip.substitute("$Z_INSTALL_DATE$").matches("\\d\\d/\\d\\d/\\d\\d"));
        assertEquals("3456", ip.substitute("$Z_BUILD_NUMBER$"));

        // the server reads its own build_number under the install dir
        new File(tmp.getRoot(), ".Setup").mkdir();
        // From "Server10.8 7890" the expected number is the second word, 7890.
        Files.write(new File(tmp.getRoot(), ".Setup/build_number").toPath(), "Server10.8 7890\n".getBytes());
        ip.setVariable("PRODUCT_NAME", "ArcGISServer");
        ip.setVariable("USER_INSTALL_DIR", tmp.getRoot());
        new CreateRegistryValues().install(ip);
        assertEquals("7890", ip.substitute("$Z_BUILD_NUMBER$"));

        // a space in the merge location stays part of the path
        File fMerge = tmp.newFolder("merge dir");
        Files.write(new File(fMerge, "build.txt").toPath(), "Build 10.8 4567 final\n".getBytes());
        ip.setVariable("PRODUCT_NAME", "ArcGISEngineRT");
        // The merge folder's name contains a space; getting 4567 shows the path was kept whole.
        ip.setVariable("Z_MERGE_LOCATION", fMerge);
        new CreateRegistryValues().install(ip);
        assertEquals("4567", ip.substitute("$Z_BUILD_NUMBER$"));
    }
}
