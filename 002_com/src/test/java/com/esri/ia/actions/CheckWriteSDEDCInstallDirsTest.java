/*
 * Each test builds folders or patch logs in a temporary directory, runs the action once or twice,
 * and compares the flags it sets. The flags are joined with commas in one substitute call, so an
 * unset variable shows up as an empty field. Service pack levels come from QFE_TITLE lines in logs
 * whose QFE_TYPE is Service Pack.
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

/** CheckWriteSDEDCInstallDirs and SDEDirectConnectFwdSPCheck: per chosen feature (AGE, AGS, IMS, SDE, WS). */
public class CheckWriteSDEDCInstallDirsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final HostRunner ip = new HostRunner();

    @Test
    public void writableFlagsForChosenFeaturesOnly() throws Exception {
        // SDE maps to USER_MAGIC_FOLDER_5, which exists, and WS to USER_MAGIC_FOLDER_6, which does
        // not. The expected flags are true and false, with AGE left unset because it was not
        // chosen.
        ip.setVariable("CHOSEN_INSTALL_FEATURE_LIST", "SDE,WS");
        ip.setVariable("USER_MAGIC_FOLDER_5", tmp.getRoot());
        ip.setVariable("USER_MAGIC_FOLDER_6", tmp.getRoot() + "/missing");
        new CheckWriteSDEDCInstallDirs().install(ip);
        assertEquals("true,false,", ip.substitute("$Z_SDEDC_SDE_INSTALLDIR_WRITABLE$,$Z_SDEDC_WS_INSTALLDIR_WRITABLE$,$Z_SDEDC_AGE_INSTALLDIR_WRITABLE$"));

        // On the same runner, AGE (folder 2, which exists) becomes true. The SDE flag keeps its
        // earlier true even though folder 5 is now missing, because SDE is not chosen this time.
        ip.setVariable("CHOSEN_INSTALL_FEATURE_LIST", "AGE");
        ip.setVariable("USER_MAGIC_FOLDER_2", tmp.getRoot());
        ip.setVariable("USER_MAGIC_FOLDER_5", tmp.getRoot() + "/missing");
        new CheckWriteSDEDCInstallDirs().install(ip);
        assertEquals("true,true", ip.substitute("$Z_SDEDC_AGE_INSTALLDIR_WRITABLE$,$Z_SDEDC_SDE_INSTALLDIR_WRITABLE$"));
    }

    /**
     * Writes a two-line Service Pack log with the given title and creates the parent folders
     * first.
     */
    private void patchLog(String sPath, String sTitle) throws Exception {
        File f = new File(tmp.getRoot(), sPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("QFE_TYPE: Service Pack\nQFE_TITLE: " + sTitle + "\n").getBytes());
    }

    @Test
    public void servicePackLevelFromPatchLogs() throws Exception {
        // AGE has two logs, at 3 and 5, and is expected to be true, so one log at 5 is enough. AGS
        // has no logs (false), IMS is not chosen (empty), and SDE at 4 is false.
        patchLog("age/.ESRI_E_PATCH_LOG", "3");
        patchLog("age/.ESRI_R_PATCH_LOG", "5");
        patchLog("sde/.ESRI_SDE_PATCH_LOG", "4");
        ip.setVariable("CHOSEN_INSTALL_FEATURE_LIST", "AGE,AGS,SDE");
        ip.setVariable("Z_SDEDC_AGE_INSTALLDIR", tmp.getRoot() + "/age");
        ip.setVariable("Z_SDEDC_AGS_INSTALLDIR", tmp.getRoot() + "/ags");
        ip.setVariable("Z_SDEDC_SDE_INSTALLDIR", tmp.getRoot() + "/sde");
        new SDEDirectConnectFwdSPCheck().install(ip);
        assertEquals("true,false,,false", ip.substitute("$Z_SDEDC_AGE_GTE_SP5$,$Z_SDEDC_AGS_GTE_SP5$,$Z_SDEDC_IMS_GTE_SP5$,$Z_SDEDC_SDE_GTE_SP5$"));
    }

    @Test
    public void indentedPatchLogLinesKeepTheirValues() throws Exception {
        File f = tmp.newFile();
        // A leading space or tab before either key must not hide its value; titles 5 and 6 both
        // count as service pack 5 or later.
        Files.write(f.toPath(), "  QFE_TYPE: Service Pack\nQFE_TITLE: 5\n".getBytes());
        assertTrue(SDEDirectConnectFwdSPCheck.readFileCheckSP(f.getPath()));
        Files.write(f.toPath(), "QFE_TYPE: Service Pack\n\tQFE_TITLE: 6\n".getBytes());
        assertTrue(SDEDirectConnectFwdSPCheck.readFileCheckSP(f.getPath()));
    }
}
