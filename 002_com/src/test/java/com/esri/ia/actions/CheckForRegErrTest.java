/*
 * Runs the two log-checking actions against logs written under a temporary .Setup folder and
 * records every appendError call in vErrors as "level message", so each test can assert the count,
 * order and level of the reports. The first test finds the logs through USER_INSTALL_DIR, the
 * other two through Z_ENGINE_HOME read from the file named by ESRI_PROP_FILE_PATH.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CheckForRegErr and CheckForMergeModuleErr: both report what the install logs tell through the error log. */
public class CheckForRegErrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> vErrors = new ArrayList<String>();
    /**
     * Overriding appendError turns the runner into a recorder; keeping the level lets the
     * assertions expect 97 on the first report and 96 on the one after it.
     */
    private final HostRunner ip = new HostRunner() {
        public void appendError(String sError, int nLevel) {
            vErrors.add(nLevel + " " + sError);
        }
    };

    /**
     * Writes sText to .Setup/sName under the temporary root, creating .Setup when needed, and
     * returns the file so a caller can still change it, as the last test does with its timestamp.
     */
    private File log(String sName, String sText) throws Exception {
        File f = new File(tmp.getRoot(), ".Setup/" + sName);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), sText.getBytes());
        return f;
    }

    @Test
    public void registryImportErrorsReported() throws Exception {
        ip.setVariable("USER_INSTALL_DIR", tmp.getRoot());
        ip.setVariable("PRODUCT_NAME", "ArcGISServer");
        log("ArcGISServer_registration.log", "keys imported successfully\n");
        // Only this log holds a Fatal Error line, and both expected reports name it.
        log("regfile-convert-import.log", "start\nFatal Error: bad key\n");
        new CheckForRegErr().install(ip);
        assertEquals(2, vErrors.size());
        // The pattern expects level 97, a 1 set off by spaces, then the log name joined to the
        // offending line by a colon.
        assertTrue(vErrors.get(0), vErrors.get(0).matches("97 .* 1 .*regfile-convert-import.log: Fatal Error: bad key"));
        assertTrue(vErrors.get(1), vErrors.get(1).startsWith("96 ") && vErrors.get(1).contains("regfile-convert-import.log"));
    }

    @Test
    public void mergeModuleAndRegistrationLogsChecked() throws Exception {
        File fESRIProps = new File(tmp.getRoot(), "esri.properties");
        Files.write(fESRIProps.toPath(), ("Z_ENGINE_HOME=" + tmp.getRoot() + "\n").getBytes());
        ip.setVariable("ESRI_PROP_FILE_PATH", fESRIProps);
        ip.setVariable("PRODUCT_NAME", "ArcGISEngineRT");
        // A summary with a nonzero FATAL ERRORS count is expected to yield a level-97 report that
        // ends with this log's name.
        log("Engine_InstallLog.log", "Summary\n0 WARNINGS\n2 FATAL ERRORS\n");
        // For this product the registration log is checked as well, and a second, level-96 entry
        // is expected after the install-log report.
        log("registration.log", "registering\n");
        new CheckForMergeModuleErr().install(ip);
        assertEquals(2, vErrors.size());
        assertTrue(vErrors.get(0), vErrors.get(0).startsWith("97 ") && vErrors.get(0).endsWith("Engine_InstallLog.log"));
        assertTrue(vErrors.get(1), vErrors.get(1).startsWith("96 "));
    }

    @Test
    public void sdkSkipsRegistrationLogAndOldLogsAreIgnored() throws Exception {
        File fESRIProps = new File(tmp.getRoot(), "esri.properties");
        Files.write(fESRIProps.toPath(), ("Z_ENGINE_HOME=" + tmp.getRoot() + "\n").getBytes());
        ip.setVariable("ESRI_PROP_FILE_PATH", fESRIProps);
        ip.setVariable("PRODUCT_NAME", "ArcObjectsSDKJava");
        log("registration.log", "registering\n");
        // Backdating the install log by thirty minutes makes it count as old, so its warnings are
        // ignored; with the SDK product also skipping the registration log, no error at all is
        // expected.
        log("Engine_InstallLog.log", "3 WARNINGS\n").setLastModified(System.currentTimeMillis() - 30 * 60 * 1000);
        new CheckForMergeModuleErr().install(ip);
        assertEquals("[]", vErrors.toString());
    }
}
