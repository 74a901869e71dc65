/*
 * Tests AnalyzeSystemRequirements against a media tree and home directory built in a temporary
 * folder. The run helper creates cd/<product>/mwTools and, when asked, copies the
 * checkRequirements script there. It then points CD_ROOT, PRODUCT_NAME and UNIX_USER_HOME at the
 * temporary folder and returns the log path the action reads or writes. Errors sent to the runner
 * are kept in vErrors, so each test can run install and then check ZC_SYSREQ_TXT, the log file and
 * the reported errors.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.ia.utils.MiscUtils;
import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalyzeSystemRequirementsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Each appendError call is stored as the level, a space and the message, so a test can compare
     * it with a string such as "98 " plus the bundle text.
     */
    private final List<String> vErrors = new ArrayList<String>();
    private final HostRunner ip = new HostRunner() {
        public void appendError(String sError, int nLevel) {
            vErrors.add(nLevel + " " + sError);
        }
    };

    private File run(String sProduct, boolean bMedia) throws Exception {
        File fTools = new File(tmp.getRoot(), "cd/" + sProduct + "/mwTools");
        fTools.mkdirs();
        if (bMedia) {
            // The script path is resolved against the working directory, so these tests must run
            // where ../stubs/mwTools/checkRequirements can be reached.
            Files.copy(Paths.get("../stubs/mwTools/checkRequirements"), fTools.toPath().resolve("checkRequirements"));
        }
        ip.setVariable("lax.nl.env.exact_case.CD_ROOT", tmp.getRoot() + "/cd");
        ip.setVariable("PRODUCT_NAME", sProduct);
        ip.setVariable("UNIX_USER_HOME", tmp.getRoot());
        // Only the location is returned; the file exists only once the action or the test writes
        // it.
        return new File(tmp.getRoot(), "ArcGIS_MWSysReq.log");
    }

    @Test
    public void requirementsLogFromMediaPasses() throws Exception {
        File fLog = run("LicenseManager", true);
        new AnalyzeSystemRequirements().install(ip);
        assertTrue(fLog.isFile());
        assertEquals("", ip.substitute("$ZC_SYSREQ_TXT$"));
    }

    @Test
    public void failedOsLineSetsStatusAndOtherProductsSkipTheCheck() throws Exception {
        File fLog = run("LicenseManager", false);
        // No script is copied here, and the log already holds a FAILED OS line. The action is
        // expected to set the status text to the log path and report a level 98 error.
        Files.write(fLog.toPath(), "OS Version SunOS 5.8: FAILED\n".getBytes());
        new AnalyzeSystemRequirements().install(ip);
        assertTrue(ip.substitute("$ZC_SYSREQ_TXT$").endsWith("ArcGIS_MWSysReq.log"));
        assertEquals("98 " + MiscUtils.getResourceBundleString("SYSTEM_DOES_NOT_MEET_SYSTEM_REQUIREMENTS"), vErrors.get(0));

        fLog.delete();
        // The runner keeps its variables between installs, so the status is cleared before the
        // second product runs.
        ip.setVariable("ZC_SYSREQ_TXT", "");
        // For ArcGISServer with the script present, the expected result is no log and an empty
        // status, meaning this product does not run the check.
        run("ArcGISServer", true);
        new AnalyzeSystemRequirements().install(ip);
        assertFalse(fLog.exists());
        assertEquals("", ip.substitute("$ZC_SYSREQ_TXT$"));
    }

    @Test
    public void trueColor24NeedsOneVisualWithBoth() {
        // One visual block in the layout xdpyinfo prints; each use fills in the class and the
        // depth.
        String sVisual = "    visual id:    0x21\n    class:    %s\n    depth:    %d planes\n    available colormap entries:    256 per subfield\n";
        // sMixed holds TrueColor at 16 planes and PseudoColor at 24, so no single visual is
        // TrueColor at 24 and the check must be false. Appending a TrueColor 24 block makes it
        // true.
        String sMixed = String.format(sVisual, "TrueColor", 16) + String.format(sVisual, "PseudoColor", 24);
        assertFalse(new AnalyzeSystemRequirements().isTrueColor24XdpyInfo(sMixed));
        assertTrue(new AnalyzeSystemRequirements().isTrueColor24XdpyInfo(sMixed + String.format(sVisual, "TrueColor", 24)));
    }
}
