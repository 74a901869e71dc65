/*
 * Exercises CheckEngineMWMode by building a temporary engine home whose .Setup/Engine.properties
 * holds mode flags, pointing ESRI_PROP_FILE_PATH at a properties file that names that home,
 * running the install step and reading ENGINERT_MWRT_MODE back. The second test reuses the runner,
 * so its last run must replace the mode left by the first.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckEngineMWModeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final HostRunner ip = new HostRunner();

    private String mode(String sEngineProps) throws Exception {
        File fSetup = new File(tmp.getRoot(), "engine/.Setup");
        fSetup.mkdirs();
        Files.write(new File(fSetup, "Engine.properties").toPath(), sEngineProps.getBytes());
        File fESRIProps = new File(tmp.getRoot(), "esri.properties");
        // Z_ENGINE_HOME is how the action gets from the properties file to the engine folder made
        // above.
        Files.write(fESRIProps.toPath(), ("Z_ENGINE_HOME=" + tmp.getRoot() + "/engine\n").getBytes());
        ip.setVariable("ESRI_PROP_FILE_PATH", fESRIProps);
        new CheckEngineMWMode().install(ip);
        return ip.substitute("$ENGINERT_MWRT_MODE$");
    }

    @Test
    public void modeReadFromEngineProperties() throws Exception {
        assertEquals("enterprise", mode("Z_MW_ArcGISEngineRT_enterprise=true\n"));
    }

    @Test
    public void bothFlagsGiveProfessionalAndMissingFileUnknown() throws Exception {
        assertEquals("professional", mode("Z_MW_ArcGISEngineRT_enterprise=true\nZ_MW_ArcGISEngineRT_professional=true\n"));
        // A path with no file behind it must give unknown even though the earlier run on this
        // runner published professional.
        ip.setVariable("ESRI_PROP_FILE_PATH", tmp.getRoot() + "/missing");
        new CheckEngineMWMode().install(ip);
        assertEquals("unknown", ip.substitute("$ENGINERT_MWRT_MODE$"));
    }
}
