/*
 * Each test builds its own runner with host, which takes alternating name and value arguments.
 * Tests that need archives make zip files with empty entries through zip. The ValidateInstallDir
 * cases cover the arcgis/<product-version> layout, other installed versions and products,
 * folder-name case, trailing slashes, an arcgis entry that cannot be listed, and the owner of the
 * properties file. The remaining tests give the named actions variables and files, then read the
 * variables they set, the resulting file modes or the captured log messages.
 */
package com.esri.ia.actions;

import static com.esri.ia.actions.GetMachineNameTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Install-time checks and settings: ValidateInstallDir, VerifyInstallProperties (and its DevKit
 * and Server forms), HandleNonTypicalFeatures, ProcessSxSProductConflicts, SetVersionVariables,
 * SetDefenseFeatures, SetPermissionsOnArchive, GetPreviousPortalDirs and LoggerInitDoNotRemove.
 */
public class ValidateInstallDirTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come in name and value pairs; an odd count makes the last name's value lookup
     * throw ArrayIndexOutOfBoundsException.
     */
    private static HostRunner host(String... asNameValue)
    {
        HostRunner ip = new HostRunner();
        for (int i = 0; i < asNameValue.length; i += 2)
        {
            ip.setVariable(asNameValue[i], asNameValue[i + 1]);
        }
        return ip;
    }

    /**
     * Every entry is written with no content, and a name ending in "/" becomes a directory entry.
     */
    private static void zip(File fZip, String... asEntries) throws Exception
    {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(fZip));
        for (String sEntry : asEntries)
        {
            out.putNextEntry(new ZipEntry(sEntry));
            out.closeEntry();
        }
        out.close();
    }

    @Test
    public void sxsInstallDirGetsArcgisAndVersionDir()
    {
        String sRoot = tmp.getRoot().getPath();
        // The trailing space in PRODUCT_NAME_VERSION must not reach the folder name. The root
        // becomes root/arcgis/engine10.8, with root/arcgis as its parent.
        HostRunner ip = host("PRODUCT_NAME", "ArcGISEngineRT", "PRODUCT_NAME_VERSION", "engine10.8 ", "USER_INSTALL_DIR", sRoot);
        new ValidateInstallDir().install(ip);
        assertEquals(sRoot + "/arcgis/engine10.8", ip.substitute("$USER_INSTALL_DIR$"));
        assertEquals(sRoot + "/arcgis", ip.substitute("$INSTALL_DIR_PARENT$"));
        assertEquals("false", ip.substitute("$Z_SXS_INSTALL_DIR_INVALID_VERSION$"));
        assertEquals("", ip.substitute("$ZC_INVALID_DIR$"));
    }

    @Test
    public void installDirRefusedForOtherVersionsProductsAndBadNames() throws Exception
    {
        File fOld = tmp.newFolder("old");
        // An existing arcgis/engine10.7 folder alongside BASE_VERSION 10.8 is expected to mark the
        // version invalid and leave USER_INSTALL_DIR as given.
        new File(fOld, "arcgis/engine10.7").mkdirs();
        HostRunner ip = host("PRODUCT_NAME", "ArcReader", "PRODUCT_NAME_VERSION", "arcreader10.8", "BASE_VERSION", "10.8", "USER_INSTALL_DIR", fOld.getPath());
        new ValidateInstallDir().install(ip);
        assertEquals("true", ip.substitute("$Z_SXS_INSTALL_DIR_INVALID_VERSION$"));
        assertEquals(fOld.getPath(), ip.substitute("$USER_INSTALL_DIR$"));

        File fArcgis = new File(tmp.getRoot(), "srv/arcgis");
        // An arcgis folder that already holds engine10.8/.Setup is refused for the server. The
        // message names the folder, and the dir is left unchanged.
        new File(fArcgis, "engine10.8/.Setup").mkdirs();
        ip = host("PRODUCT_NAME", "ArcGISServer", "PRODUCT_NAME_VERSION", "server10.8", "USER_INSTALL_DIR", fArcgis.getPath());
        new ValidateInstallDir().install(ip);
        assertTrue(ip.substitute("$ZC_INVALID_DIR$").contains(fArcgis.getPath()));
        assertEquals(fArcgis.getPath(), ip.substitute("$USER_INSTALL_DIR$"));

        // /opt/Docs is refused for the docs product, while lowercase /opt/docs on the same runner
        // passes.
        ip = host("PRODUCT_NAME", "ArcGISJavaDoc", "USER_INSTALL_DIR", "/opt/Docs");
        new ValidateInstallDir().install(ip);
        assertFalse(ip.substitute("$ZC_INVALID_DIR$").isEmpty());
        ip.setVariable("USER_INSTALL_DIR", "/opt/docs");
        new ValidateInstallDir().install(ip);
        assertEquals("", ip.substitute("$ZC_INVALID_DIR$"));
    }

    @Test
    public void installDirWithTrailingSlashUnlistableArcgisOrOtherOwner() throws Exception
    {
        File fArcgis = tmp.newFolder("empty", "arcgis");
        // The trailing slash is dropped before engine10.8 is appended, so the result has no double
        // slash.
        HostRunner ip = host("PRODUCT_NAME", "ArcGISEngineRT", "PRODUCT_NAME_VERSION", "engine10.8", "USER_INSTALL_DIR", fArcgis + "/");
        new ValidateInstallDir().install(ip);
        assertEquals(fArcgis + "/engine10.8", ip.substitute("$USER_INSTALL_DIR$"));

        // a file named arcgis cannot be listed, as an unreadable arcgis directory cannot
        File fDir = tmp.newFolder("file");
        // Here arcgis is a plain file, yet the expected dir still gets arcgis/engine10.8 appended.
        write(new File(fDir, "arcgis"), "");
        ip = host("PRODUCT_NAME", "ArcGISEngineRT", "PRODUCT_NAME_VERSION", "engine10.8", "BASE_VERSION", "10.8", "USER_INSTALL_DIR", fDir.getPath());
        new ValidateInstallDir().install(ip);
        assertEquals(fDir + "/arcgis/engine10.8", ip.substitute("$USER_INSTALL_DIR$"));
        // Passing .../arcgis itself to the server is expected to give .../arcgis/server10.8.
        ip = host("PRODUCT_NAME", "ArcGISServer", "PRODUCT_NAME_VERSION", "server10.8", "USER_INSTALL_DIR", fDir + "/arcgis");
        new ValidateInstallDir().install(ip);
        assertEquals(fDir + "/arcgis/server10.8", ip.substitute("$USER_INSTALL_DIR$"));

        // the properties file's owner must be the user, not a name that contains the user's; a space in the folder stays
        File fProps = new File(tmp.getRoot(), "own dir/arcgis/.Setup/Engine.properties");
        write(fProps, "");
        // The owner name is read from the file system. Dropping its first letter (builder becomes
        // uilder) yields a name contained in the owner's but not equal to it.
        String sOwner = Files.getOwner(fProps.toPath()).getName();
        ip = host("PRODUCT_NAME", "ArcGISJavaDoc", "USER_INSTALL_DIR", tmp.getRoot() + "/own dir/arcgis/", "prop.user.name", sOwner.substring(1));
        new ValidateInstallDir().install(ip);
        assertFalse(ip.substitute("$ZC_INVALID_DIR$").isEmpty());
        ip.setVariable("prop.user.name", sOwner);
        new ValidateInstallDir().install(ip);
        assertEquals("", ip.substitute("$ZC_INVALID_DIR$"));
    }

    @Test
    public void verifyInstallPropertiesSelectsMergeModulesInteractiveAndSilent() throws Exception
    {
        File fMerge = tmp.newFolder("merge");
        // For the ADF product, a merge folder holding esriJava_Linux.zip is expected to give
        // MM_INCLUDE "esriJava," with a trailing comma and no merge error.
        zip(new File(fMerge, "esriJava_Linux.zip"), "x");
        HostRunner ip = host("PRODUCT_NAME", "ArcGISServerJavaADF", "Z_MERGE_LOCATION", fMerge.getPath());
        new VerifyInstallProperties().install(ip);
        assertEquals("esriJava,", ip.substitute("$MM_INCLUDE$"));
        assertEquals("", ip.substitute("$ZC_MERGE_ERROR_TXT$"));

        String sDir = tmp.getRoot() + "/opt/arcgis";
        // In silent mode the settings come from INSTALL_DIR, INSTALL_TYPE, MWRT_MODE,
        // MERGE_INCLUDE and MERGE_DIR. INSTALL_TYPE typical is expected to choose Typical from the
        // two sets, and MERGE_DIR becomes Z_MERGE_LOCATION.
        ip = host("INSTALLER_UI", "SILENT", "INSTALL_DIR", sDir, "INSTALL_TYPE", "typical", "HOST_INSTALL_SETS", "Typical,Custom",
                "MWRT_MODE", "professional", "PRODUCT_NAME", "ArcReader", "ENGINE_INSTALL_TYPE", "Partial",
                "MERGE_INCLUDE", "esriJava", "MERGE_DIR", fMerge.getPath());
        new VerifyInstallProperties().install(ip);
        assertEquals(sDir, ip.substitute("$USER_INSTALL_DIR$"));
        assertEquals("Typical", ip.substitute("$HOST_CHOSEN_INSTALL_SET$"));
        assertEquals("professional", ip.substitute("$Z_MW_MODE$"));
        assertEquals(fMerge.getPath(), ip.substitute("$Z_MERGE_LOCATION$"));
        assertEquals("esriJava,", ip.substitute("$MM_INCLUDE$"));
    }

    @Test
    public void silentInstallWithBadPropertiesAborts() throws Exception
    {
        File fOut = tmp.newFile("out.txt");
        // Starts HostRunner in a child JVM with the test's class path, passing NAME=VALUE
        // arguments followed by the action class name. Error output is merged into the captured
        // file.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                HostRunner.class.getName(), "INSTALLER_UI=SILENT", "INSTALL_DIR=relative", "MWRT_MODE=professional",
                "PRODUCT_NAME=LicenseManager", VerifyInstallProperties.class.getName())
                .redirectErrorStream(true).redirectOutput(fOut).start();
        // waitFor returns the child's exit status, and 1 is expected because INSTALL_DIR is
        // relative.
        assertEquals(1, p.waitFor());
        assertTrue(new String(Files.readAllBytes(fOut.toPath()), "UTF-8").contains("Installation aborted with exit code 1"));
    }

    @Test
    public void devKitAndServerVerifyTheirZips() throws Exception
    {
        File fMerge = tmp.newFolder("merge");
        // With only the Eclipse zip present, the JavaDoc product reports a merge error. After
        // esriEDNJavaDoc_Linux.zip is added and the error is cleared, it passes.
        zip(new File(fMerge, "esriEDNJavaEclipse.zip"), "x");
        HostRunner ip = host("PRODUCT_NAME", "ArcGISJavaDoc", "Z_MERGE_LOCATION", fMerge.getPath());
        new VerifyInstallPropertiesDevKit().install(ip);
        assertFalse(ip.substitute("$ZC_MERGE_ERROR_TXT$").isEmpty());
        // The runner keeps the earlier error text, so it is cleared before the second run.
        ip.setVariable("ZC_MERGE_ERROR_TXT", "");
        zip(new File(fMerge, "esriEDNJavaDoc_Linux.zip"), "x");
        new VerifyInstallPropertiesDevKit().install(ip);
        assertEquals("", ip.substitute("$ZC_MERGE_ERROR_TXT$"));

        zip(new File(fMerge, "esriServerJavaWebADF.zip"), "x");
        // The server form copies MERGE_DIR into Z_MERGE_LOCATION. The same folder passes for the
        // ADF product but fails for ArcGISServer.
        ip = host("PRODUCT_NAME", "ArcGISServerJavaADF", "MERGE_DIR", fMerge.getPath());
        new VerifyInstallPropertiesServer().install(ip);
        assertEquals(fMerge.getPath(), ip.substitute("$Z_MERGE_LOCATION$"));
        assertEquals("", ip.substitute("$ZC_MERGE_ERROR_TXT$"));
        ip.setVariable("PRODUCT_NAME", "ArcGISServer");
        new VerifyInstallPropertiesServer().install(ip);
        assertFalse(ip.substitute("$ZC_MERGE_ERROR_TXT$").isEmpty());
    }

    @Test
    public void nonTypicalFeaturesSetMergeModules()
    {
        // For the server with SOM and SrvJADF chosen, MM_INCLUDE must start with MWRT, contain
        // esriServer, end with a comma and leave out esriCarto and esriControls.
        HostRunner ip = host("PRODUCT_NAME", "ArcGISServer", "CHOSEN_INSTALL_BUNDLE_LIST", "SOM,SrvJADF");
        new HandleNonTypicalFeatures().install(ip);
        String sServer = ip.substitute("$MM_INCLUDE$");
        assertTrue(sServer.startsWith("MWRT,") && sServer.contains(",esriServer,") && sServer.endsWith(","));
        assertFalse(sServer.contains("esriCarto") || sServer.contains("esriControls"));

        // For the engine, JavaRT is expected to add esriJava and esriJavaNative next to each
        // other, in that order.
        ip = host("PRODUCT_NAME", "ArcGISEngineRT", "CHOSEN_INSTALL_BUNDLE_LIST", "JavaRT");
        new HandleNonTypicalFeatures().install(ip);
        assertTrue(ip.substitute("$MM_INCLUDE$").contains("esriJava,esriJavaNative,"));
        ip.setVariable("CHOSEN_INSTALL_BUNDLE_LIST", "");
        new HandleNonTypicalFeatures().install(ip);
        assertEquals(sServer, ip.substitute("$MM_INCLUDE$"));
    }

    @Test
    public void conflictListBecomesMessageAndEmptyListStaysEmpty()
    {
        // Each comma-separated product:path pair becomes one line between ":" with a blank line
        // and a closing blank line, and the visible product name appears in the message.
        HostRunner ip = host("ZC_PRODUCT_CONFLICT_TXT", "ArcGISServer:/opt/a,ArcIMS:empty", "PRODUCT_NAME_VISIBLE", "Product X");
        new ProcessSxSProductConflicts().install(ip);
        String sText = ip.substitute("$ZC_PRODUCT_CONFLICT_TXT$");
        assertTrue(sText, sText.contains(":\n\nArcGISServer:/opt/a\nArcIMS:empty\n\n") && sText.contains(" Product X "));

        // An empty list must stay empty rather than become a message with no entries.
        ip = host("ZC_PRODUCT_CONFLICT_TXT", "");
        new ProcessSxSProductConflicts().install(ip);
        assertEquals("", ip.substitute("$ZC_PRODUCT_CONFLICT_TXT$"));
    }

    @Test
    public void versionVariablesAreTrimmed()
    {
        // Surrounding spaces and tabs are trimmed, and the all-space SP_VERSION_NUMBER becomes
        // empty, giving "10|10.8|".
        HostRunner ip = host("MAJOR_VERSION", " 10 ", "BASE_VERSION", "10.8\t", "SP_VERSION_NUMBER", " ");
        new SetVersionVariables().install(ip);
        assertEquals("10|10.8|", ip.substitute("$MAJOR_VERSION$|$BASE_VERSION$|$SP_VERSION_NUMBER$"));
    }

    @Test
    public void defenseFeaturesFollowInstalledProducts() throws Exception
    {
        File fEngine = tmp.newFolder("ert");
        // The UninstallArcGISEngineRT marker under .Setup makes the ERT folder count as an
        // installed engine runtime; ArcReader's folder does not exist.
        write(new File(fEngine, ".Setup/UninstallArcGISEngineRT"), "");
        File fHome = tmp.newFolder("home");
        // the server marker is there, but without its runtime's mwadm no server is found
        write(new File(fHome, ".arcgis10.8/arcgis_server_installed"), "");
        HostRunner ip = host("PRODUCT_NAME", "MOLE", "UNIX_USER_HOME", fHome.getPath(), "SIMPLE_VERSION", "10.8",
                "Z_ArcGISEngineRT_INSTALL_DIR", fEngine.getPath(), "Z_ArcReader_INSTALL_DIR", tmp.getRoot() + "/none");
        // For MOLE the expected features are MOLECore, ERT_MOLE and ERTJ_MOLE. The ERT folder
        // becomes USER_MAGIC_FOLDER_1, and a valid product counts as installed.
        new SetDefenseFeatures().install(ip);
        assertEquals("MOLECore,ERT_MOLE,ERTJ_MOLE", ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));
        assertEquals("true|true|false|false|false", ip.substitute("$TURN_ON_ERT_FEATURE$|$TURN_ON_ERTJ_FEATURE$|$TURN_ON_AGS_FEATURE$|$TURN_ON_AR_FEATURE$|$TURN_ON_AOSDKC_FEATURE$"));
        assertEquals(fEngine.getPath(), ip.substitute("$USER_MAGIC_FOLDER_1$"));
        assertEquals("true", ip.substitute("$VALID_ARCGIS_PRODUCT_INSTALLED$"));

        // MilitaryAnalyst with no install dirs set gets only MACore and no valid installed
        // product.
        ip = host("PRODUCT_NAME", "MilitaryAnalyst");
        new SetDefenseFeatures().install(ip);
        assertEquals("MACore", ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));
        assertEquals("false", ip.substitute("$VALID_ARCGIS_PRODUCT_INSTALLED$"));
    }

    @Test
    public void archiveEntriesGetMode755() throws Exception
    {
        File fTarget = tmp.newFolder("target");
        for (String sName : new String[] {"bin/run.sh", "docs/Read Me.txt"})
        {
            write(new File(fTarget, sName), "echo\n");
            // Files start as rw------- so any change the action makes is visible.
            Files.setPosixFilePermissions(new File(fTarget, sName).toPath(), PosixFilePermissions.fromString("rw-------"));
        }
        // The entries include directory entries and a file name with a space; each listed file is
        // expected to end up rwxr-xr-x.
        zip(new File(tmp.getRoot(), "a.zip"), "bin/", "bin/run.sh", "docs/", "docs/Read Me.txt");
        new SetPermissionsOnArchive().install(host("ZC_PERM_ARCHIVE_NAME", tmp.getRoot() + "/a.zip", "ZC_PERM_ARCHIVE_TARGET", fTarget.getPath()));
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(fTarget, "bin/run.sh").toPath())));
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(fTarget, "docs/Read Me.txt").toPath())));
    }

    @Test
    public void portalDirsComeFromItsConfigOrStayEmpty() throws Exception
    {
        File fConfig = new File(tmp.getRoot(), "portal config.properties");
        // Each expected dir is the parent of its configured path: /data/portal from the index path
        // and /data/my portal, space kept, from the content path. The "#" comment line is skipped.
        write(fConfig, "# portal\nindex.dir=/data/portal/index\ncontent.dir=/data/my portal/content\n");
        HostRunner ip = host("PORTAL_CONFIG_PROPERTIES", fConfig.getPath());
        new GetPreviousPortalDirs().install(ip);
        assertEquals("/data/portal", ip.substitute("$PORTAL_DATABASE_DIR$"));
        assertEquals("/data/my portal", ip.substitute("$PORTAL_CONTENT_DIR$"));

        // A missing config file leaves both dirs empty.
        ip.setVariable("PORTAL_CONFIG_PROPERTIES", tmp.getRoot() + "/missing.properties");
        new GetPreviousPortalDirs().install(ip);
        assertEquals("|", ip.substitute("$PORTAL_DATABASE_DIR$|$PORTAL_CONTENT_DIR$"));
    }

    @Test
    public void loggerInitLogsThroughTheInstallerLogger()
    {
        final List<String> lMessages = new ArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton()
        {
            protected void append(LoggingEvent e) { lMessages.add(e.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        };
        // The appender listens on this named logger and is removed in finally, so later tests do
        // not feed it.
        Logger log = Logger.getLogger("com.esri.ESRICustomCode.IALogger");
        log.addAppender(appender);
        try
        {
            new LoggerInitDoNotRemove().install(new HostRunner());
            new LoggerInitDoNotRemove().uninstall(new HostRunner());
        }
        finally
        {
            log.removeAppender(appender);
        }
        // Install and uninstall are each expected to log the init message exactly once.
        assertEquals(Arrays.asList("Initialized logging system.", "Initialized logging system."), lMessages);
    }
}
