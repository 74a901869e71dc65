/*
 * Runs the authorization actions and the manual authorization panel against the authorize script
 * under ../stubs, which refuses every operation. Each runner names the executable, the product,
 * and a temporary folder that serves as both install dir and auth-file dir. Results are read from
 * Z_AUTH_* variables and from the exit code AuthorizationUtils keeps after each call. The panel
 * test shows the panel in the runner's frame and edits its text fields in the order they appear in
 * the component tree.
 */
package com.esri.ia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Every authorization runs the licence tool stand-in of stubs/, which refuses all. */
public class AuthorizationTest {
    /**
     * Made absolute once, at class load, from the working directory, so the path no longer depends
     * on a relative directory later.
     */
    private static final String AUTH_EXE = new File("../stubs/authorize/authorize").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Install dir and auth-file dir are the same temporary folder, so a file created there as
     * server.auth is the one the actions check.
     */
    private HostRunner runner(String sExe, String sProduct) {
        HostRunner ip = new HostRunner();
        ip.setVariable("ZC_AUTH_EXE", sExe);
        ip.setVariable("ZC_AUTH_PRODUCT", sProduct);
        ip.setVariable("ZC_AUTH_INSTALLDIR", tmp.getRoot().getPath());
        ip.setVariable("Z_AUTH_FILE_PATH", tmp.getRoot().getPath());
        ip.setVariable("Z_AUTH_FILE", "server.auth");
        return ip;
    }

    /**
     * Walks the component tree depth-first in child order, so the index of a field in vFields
     * matches its place in the layout; the panel assertions rely on that order.
     */
    static void collect(Container c, List<JTextField> vFields) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField) {
                vFields.add((JTextField) k);
            } else if (k instanceof Container) {
                collect((Container) k, vFields);
            }
        }
    }

    @Test
    public void authFileReadable() throws Exception {
        HostRunner ip = runner(AUTH_EXE, "ArcGISServer");
        new AuthFileReadable().install(ip);
        assertEquals("no", ip.substitute("$Z_AUTH_FILE_READABLE$"));
        // Creating server.auth in the folder is what turns "no" into "yes".
        tmp.newFile("server.auth");
        new AuthFileReadable().install(ip);
        assertEquals("yes", ip.substitute("$Z_AUTH_FILE_READABLE$"));
    }

    /** The stand-in refuses with its code; a tool that cannot run is refused too. */
    @Test
    public void addLicenseRefused() throws Exception {
        tmp.newFile("server.auth");
        HostRunner ip = runner(AUTH_EXE, "ArcGISServer");
        new AuthorizeAddLicenseAction().install(ip);
        // The exit code is static in AuthorizationUtils and read after the run; -8000 comes with
        // the refusal, and the status text starts with "arcimsserver" for this product.
        assertEquals(-8000, AuthorizationUtils.getExitCode());
        assertTrue(ip.substitute("$Z_AUTH_STATUS$").startsWith("arcimsserver: Operation 'addall' refused"));

        ip = runner(new File(tmp.getRoot(), "no-such-tool").getPath(), "ArcGISServer");
        new AuthorizeAddLicenseAction().install(ip);
        // A path that cannot be run gives -9999 and a fixed "Unable to execute" status.
        assertEquals(-9999, AuthorizationUtils.getExitCode());
        assertEquals("arcimsserver: Unable to execute keymanager application!!", ip.substitute("$Z_AUTH_STATUS$"));
    }

    @Test
    public void queryFeaturesRefused() throws Exception {
        HostRunner ip = runner(AUTH_EXE, "ArcIMS");
        new AuthorizeQueryFeatureAction().install(ip);
        // For ArcIMS three features are queried, and each is reported as false on its own
        // newline-terminated line.
        assertEquals("arcimsserver = false\ndelivery = false\nrouteserver = false\n", ip.substitute("$Z_AUTH_FEATURES$"));
    }

    @Test
    public void manualPanelValidatesThenIsRefused() throws Exception {
        HostRunner ip = runner(AUTH_EXE, "ArcGISServer");
        ip.setVariable("ZC_AUTH_TITLE", "Authorize");
        AuthorizationManualPanel panel = new AuthorizationManualPanel();
        // setupUI must succeed before the panel is added to the runner's frame and packed, and
        // panelIsDisplayed is then called to fill the fields.
        assertTrue(panel.setupUI(ip));
        Frame f = ip.getFrame();
        f.add(panel);
        f.pack();
        f.setVisible(true);
        panel.panelIsDisplayed();
        try {
            List<JTextField> vFields = new ArrayList<JTextField>();
            collect(panel, vFields);
            // Field 0 holds the product name and field 1 a default version of 100.
            assertEquals("ArcGISServer", vFields.get(0).getText());
            assertEquals("100", vFields.get(1).getText());
            vFields.get(1).setText("ten");
            // okToContinue returns true even when the version is not an integer; the problem is
            // reported only through Z_AUTH_STATUS.
            assertTrue(panel.okToContinue());
            assertEquals("License version must be an integer.", ip.substitute("$Z_AUTH_STATUS$"));

            vFields.get(1).setText("100");
            vFields.get(2).setText("01-jan-2030");
            vFields.get(3).setText("REG0001");
            vFields.get(4).setText("NOT-A-KEY");
            // With every field filled, validation reaches the tool, which refuses it, so the
            // status is not "OK".
            assertTrue(panel.okToContinue());
            assertNotEquals("OK", ip.substitute("$Z_AUTH_STATUS$"));
            assertTrue(ip.substitute("$Z_AUTH_STATUS$").startsWith("Operation 'validate' refused"));
        } finally {
            // The frame is disposed in finally, so a failed assertion does not leave a window
            // open.
            f.dispose();
        }
    }
}
