/*
 * Tests CalcDiskCost together with the disk-cost methods of MergeModuleManager and
 * MergeModuleManagerDevKit. setUp copies checkDiskSpace and checkDiskUsage from the local tools
 * directory into a temporary cd/ArcGISEngineRT/tools tree. It also sets the media root, product,
 * install dir and merge location on the runner the tests share. Tests then vary the required
 * space, the merge-module lists recorded in .Setup properties files and the included features, and
 * read back the cost and out-of-space variables. Expected JRE sizes come from running the same
 * checkDiskUsage script on java.home, so they match what the action measures on that machine.
 */
package com.esri.ia.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.ia.utils.MergeModuleManager;
import com.esri.ia.utils.MergeModuleManagerDevKit;
import com.zerog.ia.api.pub.HostRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CalcDiskCostTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final HostRunner ip = new HostRunner();
    private File fInstallDir;

    @Before
    public void setUp() throws Exception {
        File fTools = new File(tmp.getRoot(), "cd/ArcGISEngineRT/tools");
        fTools.mkdirs();
        for (String sName : new String[] {"checkDiskSpace", "checkDiskUsage"}) {
            // Paths.get("tools", ...) resolves against the working directory, so both scripts must
            // exist under tools/ there.
            Files.copy(Paths.get("tools", sName), fTools.toPath().resolve(sName));
        }
        // setUp does not create the install dir; tests that need recorded properties make its
        // .Setup folder themselves.
        fInstallDir = new File(tmp.getRoot(), "opt/arcgis");
        ip.setVariable("lax.nl.env.exact_case.CD_ROOT", tmp.getRoot() + "/cd");
        ip.setVariable("PRODUCT_NAME", "ArcGISEngineRT");
        ip.setVariable("USER_INSTALL_DIR", fInstallDir);
        // The merge location is the temporary root, which is where one test writes its module
        // zips.
        ip.setVariable("Z_MERGE_LOCATION", tmp.getRoot());
    }

    @Test
    public void diskCostFromMediaTools() throws Exception {
        ip.setVariable("HOST_REQUIRED_DISK_SPACE", "300000000");
        new CalcDiskCost().install(ip);
        // The first number checkDiskUsage prints for java.home is read as kilobytes and multiplied
        // by 1024 later to get bytes.
        Process p = new ProcessBuilder("sh", "tools/checkDiskUsage", System.getProperty("java.home")).start();
        long nJreKB = new Scanner(p.getInputStream()).nextLong();
        // first install: the JRE, two fixed allowances and the constant, all on the install dir's disk
        long nEngineKB = (nJreKB * 1024 + 11650000) / 1024;
        // The sum is cut to whole KB and turned back into bytes. For example, a 200000 KB JRE
        // gives (204800000 + 11650000) / 1024 = 211376 KB, which is expected as 216449024 bytes.
        // The next assertion expects HOST_REQUIRED_DISK_SPACE minus 117650227 bytes, in whole KB,
        // plus this engine share, formatted with grouped digits and " bytes".
        assertEquals(Long.toString(nEngineKB * 1024), ip.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$"));
        // the engine's share on the same disk is required of the install dir as well
        assertEquals(new DecimalFormat("###,###,###,###").format(((300000000L - 117650227L) / 1024 + nEngineKB) * 1024) + " bytes",
                ip.substitute("$CUSTOM_REQUIRED_DISK_SPACE$"));
        // The available space depends on the machine, so it only has to start with a digit and end
        // in " bytes".
        assertTrue(ip.substitute("$CUSTOM_AVAILABLE_DISK_SPACE$").matches("[0-9].* bytes"));
        // When there is enough space, CHECK_DISK_SPACE is expected to be OFF and both out-of-space
        // variables to be empty.
        assertEquals("OFF", ip.substitute("$CHECK_DISK_SPACE$"));
        assertEquals("", ip.substitute("$ZC_OUT_OF_DISK_SPACE_STATUS$") + ip.substitute("$ZC_OUT_OF_DISK_SPACE_TXT$"));
    }

    @Test
    public void outOfSpaceNamesTheMountPoint() throws Exception {
        // Half of Long.MAX_VALUE bytes is more than any disk holds, so the check has to fail.
        ip.setVariable("HOST_REQUIRED_DISK_SPACE", Long.toString(Long.MAX_VALUE / 2));
        new CalcDiskCost().install(ip);
        assertEquals("outofspace", ip.substitute("$ZC_OUT_OF_DISK_SPACE_STATUS$"));
        // The message is expected to give the shortfall in KB, followed by tabs and a mount point
        // that starts with "/".
        assertTrue(ip.substitute("$ZC_OUT_OF_DISK_SPACE_TXT$").contains(" KB\t\t/"));
    }

    @Test
    public void installedMergeModulesOrExcludedEngineCostNoJre() throws Exception {
        // With Engine.properties recording esriSystem, the expected extra cost is only the
        // 650000-byte allowance in whole KB, with nothing for the JRE: 650000 / 1024 = 634, and
        // 634 × 1024 = 649216.
        new File(fInstallDir, ".Setup").mkdirs();
        Files.write(new File(fInstallDir, ".Setup/Engine.properties").toPath(), "Z_ENGINE_MM=esriSystem\n".getBytes());
        new CalcDiskCost().install(ip);
        assertEquals(Long.toString(650000 / 1024 * 1024), ip.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$"));

        // With the engine excluded, the extra cost is expected to be exactly 0.
        ip.setVariable("ZC_INCLUDE_ENGINE", "FALSE");
        new CalcDiskCost().install(ip);
        assertEquals("0", ip.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$"));
    }

    @Test
    public void recordedLongerNameLeavesShorterModuleCounted() throws Exception {
        // Each zip holds one 102400-byte entry, so each module adds 100 KB.
        for (String sName : new String[] {"esriSystem", "esriWebADFJava"}) {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), sName + ".zip")));
            out.putNextEntry(new ZipEntry("a"));
            out.write(new byte[102400]);
            out.close();
        }
        new File(fInstallDir, ".Setup").mkdirs();
        // The recorded list names esriSystemUI, not esriSystem, and its leading comma leaves an
        // empty first entry. esriSystem must therefore still be counted: (102400 + 650000) / 1024
        // = 734, and 734 × 1024 = 751616.
        Files.write(new File(fInstallDir, ".Setup/Engine.properties").toPath(), "Z_ENGINE_MM=,esriSystemUI\n".getBytes());
        ip.setVariable("MERGE_INCLUDE", "esriSystem");
        // The partial install is set up only after MERGE_INCLUDE names esriSystem.
        MergeModuleManager.setPartialInstall(ip);
        new CalcDiskCost().install(ip);
        assertEquals(Long.toString((102400 + 650000) / 1024 * 1024), ip.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$"));

        // the dev kit's recorded list holds only esriWebADFJavaWMS; its JRE is already installed
        Files.write(new File(fInstallDir, ".Setup/DevKit.properties").toPath(), "Z_DEVKIT_MM=,esriWebADFJavaWMS\n".getBytes());
        // An empty java file under the dev kit's java/jre/bin marks its JRE as present, so no JRE
        // size is expected in the total.
        new File(fInstallDir, "java/jre/bin").mkdirs();
        new File(fInstallDir, "java/jre/bin/java").createNewFile();
        // The relative target resolves inside cd, so the ArcObjectsSDKJava product folder reaches
        // the same tools as ArcGISEngineRT.
        Files.createSymbolicLink(new File(tmp.getRoot(), "cd/ArcObjectsSDKJava").toPath(), Paths.get("ArcGISEngineRT"));
        ip.setVariable("PRODUCT_NAME", "ArcObjectsSDKJava");
        ip.setVariable("ZC_INCLUDE_ENGINE", "FALSE");
        ip.setVariable("Z_DEVKIT_HOME", fInstallDir);
        MergeModuleManagerDevKit.handleFeatures("SrvJADF");
        new CalcDiskCost().install(ip);
        // The expected total is the same 751616 bytes. Only esriWebADFJavaWMS is recorded, so
        // esriWebADFJava is still counted, and nothing is added for the JRE.
        assertEquals(Long.toString((102400 + 650000) / 1024 * 1024), ip.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$"));
    }

    @Test
    public void mediaPathWithSpaceStaysOnePath() throws Exception {
        // "cd x" links to cd, which gives the media root a path containing a space.
        Files.createSymbolicLink(new File(tmp.getRoot(), "cd x").toPath(), Paths.get("cd"));
        // ArcIMS links to the ArcGISEngineRT folder, so that product finds the same tools.
        Files.createSymbolicLink(new File(tmp.getRoot(), "cd/ArcIMS").toPath(), Paths.get("ArcGISEngineRT"));
        ip.setVariable("lax.nl.env.exact_case.CD_ROOT", tmp.getRoot() + "/cd x");
        MergeModuleManager.setPartialInstall(ip);
        MergeModuleManagerDevKit.handleFeatures("");
        long nJreBytes = 1024 * new Scanner(new ProcessBuilder("sh", "tools/checkDiskUsage", System.getProperty("java.home")).start().getInputStream()).nextLong();
        // With nothing recorded, both managers are expected to report the JRE bytes plus 11650000.
        assertEquals(nJreBytes + 11650000, MergeModuleManager.getDiskCost(ip));
        assertEquals(nJreBytes + 11650000, MergeModuleManagerDevKit.getDiskCost(ip));
        new CalcDiskCost().install(ip);
        assertEquals("", ip.substitute("$ZC_OUT_OF_DISK_SPACE_STATUS$"));
        ip.setVariable("PRODUCT_NAME", "ArcIMS");
        // For ArcIMS, the extra cost on the install dir is expected to be 47000000 bytes.
        assertEquals(47000000, new CalcDiskCost().calcInstallDirExtraCosts(ip));
    }
}
