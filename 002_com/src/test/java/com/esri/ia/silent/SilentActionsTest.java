/*
 * Tests two installer actions, CheckFeatures and SilentInstallLog, by running each against a
 * HostRunner that holds installer variables. Each test sets input variables, calls install, then
 * reads the results back by substituting $NAME$ placeholders. The log test checks the log file
 * under /tmp, a .backup file beside it, and the output of a second runner started in its own JVM.
 */
package com.esri.ia.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SilentActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a fresh runner for each case. CHOSEN_INSTALL_FEATURE_LIST starts as "SOM,SOC,DevDoc"
     * so a case can show whether CheckFeatures replaced it; FEATURE_LIST is the text being
     * checked.
     */
    private static HostRunner checkFeatures(String sFeatures) throws Exception {
        HostRunner ip = new HostRunner();
        ip.setVariable("PRODUCT_NAME", "ArcGISServer");
        ip.setVariable("CHOSEN_INSTALL_FEATURE_LIST", "SOM,SOC,DevDoc");
        ip.setVariable("FEATURE_LIST", sFeatures);
        new CheckFeatures().install(ip);
        return ip;
    }

    @Test
    public void featureLists() throws Exception {
        // Valid input: the chosen list becomes the input text exactly, with the space after the
        // comma kept.
        HostRunner ip = checkFeatures("SOM, PythonSrvr");
        assertEquals("true", ip.substitute("$CHECK_FEATURES_VALID$"));
        assertEquals("SOM, PythonSrvr", ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));

        // One unknown name makes the whole list invalid. That name is reported, and the earlier
        // chosen list is left as it was.
        ip = checkFeatures("SOM,Plotter,SOC");
        assertEquals("false", ip.substitute("$CHECK_FEATURES_VALID$"));
        assertEquals("Plotter", ip.substitute("$CHECK_FEATURES_INVALID_FEATURE_NAME$"));
        assertEquals("SOM,SOC,DevDoc", ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));

        // An empty list is reported as invalid and is also flagged as empty.
        ip = checkFeatures("");
        assertEquals("false", ip.substitute("$CHECK_FEATURES_VALID$"));
        assertEquals("true", ip.substitute("$CHECK_FEATURES_EMPTY_FEATURE_LIST$"));
    }

    /** The success text is written in-process; the error path aborts, so it runs in a child runner. */
    @Test
    public void silentLogSuccessAndError() throws Exception {
        // The nanoTime suffix gives a product name of its own, so the fixed log path
        // /tmp/<product>Silent.log cannot meet a file left over from another run.
        String sProduct = "SilentLogTest" + System.nanoTime();
        File fLog = new File("/tmp/" + sProduct + "Silent.log");
        File fBackup = new File(fLog.getPath() + ".backup");
        try {
            HostRunner ip = new HostRunner();
            ip.setVariable("PRODUCT_NAME", sProduct);
            ip.setVariable("SILENT_SUCCESS", "Installed to /opt/x.");
            new SilentInstallLog().install(ip);
            String sLog = new String(Files.readAllBytes(fLog.toPath()), StandardCharsets.UTF_8);
            assertTrue(sLog.contains("\nSilent setup was successful.\n\nInstalled to /opt/x.\n"));

            File fOut = tmp.newFile("runner.out");
            // Starts a child JVM with the same java binary and class path. It runs HostRunner's
            // main with NAME=value variable arguments followed by the action class name; stdout
            // and stderr are merged into runner.out.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), HostRunner.class.getName(), "PRODUCT_NAME=" + sProduct,
                    "SILENT_ERROR=No space left", SilentInstallLog.class.getName())
                    .redirectErrorStream(true).redirectOutput(fOut).start();
            // The error path must end the child process with exit code 255.
            assertEquals(255, p.waitFor());
            sLog = new String(Files.readAllBytes(fLog.toPath()), StandardCharsets.UTF_8);
            assertTrue(sLog.contains("[Fatal error encountered] No space left\n"));
            // The log already exists from the success run, and after the error run a .backup file
            // must stand beside it.
            assertTrue(fBackup.exists());
            assertTrue(new String(Files.readAllBytes(fOut.toPath()), StandardCharsets.UTF_8)
                    .contains("Error: A silent error was logged at " + fLog));
        } finally {
            // Both files lie outside the TemporaryFolder, which removes only its own files, so
            // they are deleted here even when an assertion fails.
            fLog.delete();
            fBackup.delete();
        }
    }
}
