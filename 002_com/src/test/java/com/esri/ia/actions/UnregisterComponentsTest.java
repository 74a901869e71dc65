/*
 * Checks that UnregisterComponents runs the engine's unregisterEngine script when the engine home
 * path contains a space. The script appends its arguments to modes.log beside itself.
 * Engine.properties records only professional mode, so the expected log holds that single line.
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

public class UnregisterComponentsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void engineHomeWithSpaceRunsItsScript() throws Exception {
        // The folder name "engine home" puts a space in every path below it.
        File fSetup = new File(tmp.getRoot(), "engine home/.Setup");
        fSetup.mkdirs();
        File fScript = new File(fSetup, "unregisterEngine");
        Files.write(fScript.toPath(), "#!/bin/sh\necho \"$@\" >> \"$(dirname \"$0\")/modes.log\"\n".getBytes());
        // If setExecutable failed, the script could not run and modes.log would never appear.
        assertTrue(fScript.setExecutable(true));
        Files.write(new File(fSetup, "Engine.properties").toPath(), "Z_MW_Engine_professional=true\n".getBytes());
        HostRunner up = new HostRunner();
        up.setVariable("ESRI_PROP_FILE_PATH", tmp.getRoot() + "/esri.properties");
        up.setVariable("PRODUCT_NAME", "Engine");
        // Z_ENGINE_HOME is the folder that contains .Setup, not .Setup itself.
        up.setVariable("Z_ENGINE_HOME", fSetup.getParent());
        new UnregisterComponents().uninstall(up);
        assertEquals("professional\n", new String(Files.readAllBytes(new File(fSetup, "modes.log").toPath()), "UTF-8"));
    }
}
