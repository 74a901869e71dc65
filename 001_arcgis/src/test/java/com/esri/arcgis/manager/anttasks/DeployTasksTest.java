/*
 * Deploys and undeploys two task jars through a real Ant build file, against shared manager files
 * in a temporary folder, and checks the XML text those files end up with. setUp writes the manager
 * files, each jar's already expanded folder and a build.xml that declares both tasks. run builds a
 * fresh Ant Project for every call and passes the root and jar name as the user properties r and
 * jar. Each call therefore reads the shared files as the call before it left them, so every test
 * depends on its order of deploys, undeploys and cleans.
 */
package com.esri.arcgis.manager.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the deploy and undeploy tasks from an Ant build file on two made-up task jars, offline. */
public class DeployTasksTest {
	/**
	 * TemporaryFolder gives each test a new root, so files written or deleted by one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * root is the temporary folder, which build.xml sees as ${r}; build is the build file that
	 * setUp writes there.
	 */
	private File root, build;
	/**
	 * The opening of an XSLT stylesheet; callers append templates and the closing tag themselves.
	 */
	private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";
	/**
	 * The faces-config DOCTYPE; the deploy test checks that the merged faces-config still carries
	 * it.
	 */
	private static final String DOCTYPE = "<!DOCTYPE faces-config PUBLIC \"-//Sun Microsystems, Inc.//DTD JavaServer Faces Config 1.1//EN\""
			+ " \"http://java.sun.com/dtd/web-facesconfig_1_1.dtd\">";

	/**
	 * Creates any missing parent folders first and overwrites an existing file, so a test can
	 * replace a file that setUp wrote.
	 */
	private void write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The split limit of -1 keeps trailing empty pieces, and the number of pieces minus one is the
	 * number of matches: "a<x>b<x>" splits into "a", "b" and "" and gives 2, where the default
	 * limit would drop the last piece and give 1.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * A new Project on every call means no Ant state carries over between calls; the user
	 * properties are set before the build file is parsed, which fills ${r} and ${jar} in its
	 * attributes.
	 */
	private void run(String target, String jar) {
		Project p = new Project();
		p.init();
		p.setUserProperty("r", root.getAbsolutePath());
		p.setUserProperty("jar", jar);
		ProjectHelper.configureProject(p, build);
		p.executeTarget(target);
	}

	@Before
	public void setUp() throws Exception {
		root = tmp.getRoot();
		// alpha is an advanced task jar with a faces-config, a template and a web file; beta a basic one
		write("deploy/alpha.jar", "");
		write("deploy/beta.jar", "");
		// beta's folder holds only its task XML, which makes it the basic jar.
		write("deploy/beta/betatask.xml", "<tasks><task><name>Beta</name></task></tasks>");
		write("deploy/alpha/alphatask.xml", "<tasks><task><name>Alpha</name></task></tasks>");
		// alpha's stylesheet holds the named template alphaTemplate, which the deploy test expects
		// to find merged into m/custom.xsl exactly once.
		write("deploy/alpha/build/xsl/alpha-faces-config.xsl", XSL + "<xsl:template name='alphaTemplate'/></xsl:stylesheet>");
		write("deploy/alpha/arcgismanager/alpha/page.xhtml", "<p/>");
		// alpha's faces-config adds the map entry key alpha to customTaskXHTMLList and one bean of
		// its own, alphaBean.
		write("deploy/alpha/arcgismanager/WEB-INF/customtasks-faces-config.xml", DOCTYPE + "<faces-config><managed-bean>"
				+ "<managed-bean-name>customTaskXHTMLList</managed-bean-name><map-entries><map-entry><key>alpha</key>"
				+ "<value>alpha.xhtml</value></map-entry></map-entries></managed-bean><managed-bean>"
				+ "<managed-bean-name>alphaBean</managed-bean-name></managed-bean></faces-config>");
		// the jars are older than their folders, as after expanding them
		new File(root, "deploy/alpha.jar").setLastModified(System.currentTimeMillis() - 60000);
		new File(root, "deploy/beta.jar").setLastModified(System.currentTimeMillis() - 60000);
		// The shared manager files start with no tasks, no task entries and a stylesheet with no
		// templates.
		write("m/customtasks.xml", "<tasks/>");
		write("m/taskentry.xml", "<taskentries/>");
		write("m/custom.xsl", XSL + "</xsl:stylesheet>");
		// The manager's faces-config already holds customTaskXHTMLList with empty map-entries, so
		// a deploy must add alpha's entry to that bean rather than add a second bean.
		write("web/arcgismanager/WEB-INF/customtasks-faces-config.xml", DOCTYPE + "<faces-config><managed-bean>"
				+ "<managed-bean-name>customTaskXHTMLList</managed-bean-name><map-entries/></managed-bean></faces-config>");
		// All three targets get the same four shared-file attributes, so deploy, undeploy and
		// clean all work on the same files.
		String files = " tasksXml='${r}/m/customtasks.xml' xslFile='${r}/m/custom.xsl' taskEntryXml='${r}/m/taskentry.xml'"
				+ " facesConfigXml='${r}/web/arcgismanager/WEB-INF/customtasks-faces-config.xml'";
		// deploy targets managerWebDir; undeploy and clean target baseDir with the .jar extension,
		// and clean also sets mode='clean'.
		write("build.xml", "<project>"
				+ "<taskdef name='deploy' classname='com.esri.arcgis.manager.anttasks.DeployADFTask'/>"
				+ "<taskdef name='undeploy' classname='com.esri.arcgis.manager.anttasks.UnDeployADFTask'/>"
				+ "<target name='deploy'><deploy jarFile='${r}/deploy/${jar}' managerWebDir='${r}/web'" + files + "/></target>"
				+ "<target name='undeploy'><undeploy jarFile='${r}/deploy/${jar}' baseDir='${r}/deploy' fileExt='.jar'" + files + "/></target>"
				+ "<target name='clean'><undeploy mode='clean' jarFile='${r}/deploy/${jar}' baseDir='${r}/deploy' fileExt='.jar'"
				+ files + "/></target></project>");
		build = new File(root, "build.xml");
	}

	@Test
	public void deployRegistersAdvancedAndBasicJarsAndRedeploysOffline() throws Exception {
		// Deploying alpha a second time after beta checks that a redeploy adds no duplicates:
		// every count below must stay at 1.
		run("deploy", "alpha.jar");
		run("deploy", "beta.jar");
		run("deploy", "alpha.jar");
		String tasks = read("m/customtasks.xml"), faces = read("web/arcgismanager/WEB-INF/customtasks-faces-config.xml");
		assertEquals(1, count(tasks, "<name>Alpha</name>"));
		assertEquals(1, count(tasks, "<name>Beta</name>"));
		assertTrue(tasks.contains("<dependent-dir>alpha</dependent-dir>"));
		assertEquals(1, count(read("m/custom.xsl"), "name=\"alphaTemplate\""));
		assertEquals(1, count(faces, "<key>alpha</key>"));
		assertEquals(1, count(faces, "<managed-bean-name>alphaBean</managed-bean-name>"));
		assertTrue(faces.contains("web-facesconfig_1_1.dtd"));
		assertTrue(new File(root, "web/arcgismanager/alpha/page.xhtml").isFile());
		String entries = read("m/taskentry.xml");
		// Two taskentry elements after three deploys: one per jar, with no second entry for alpha.
		assertEquals(2, count(entries, "<taskentry "));
		assertTrue(entries.contains("taskname=\"Beta\""));
		assertTrue(entries.contains("mapentrykey=\"alpha\""));
		assertTrue(entries.contains("managedbeanname=\"alphaBean\""));
		assertTrue(entries.contains("templatename=\"alphaTemplate\""));
	}

	/**
	 * Checks every place that alpha's deploy leaves a mark against the expected state;
	 * customTaskXHTMLList belongs to the manager's own faces-config and must survive either way.
	 */
	private void assertAlphaDeployed(boolean deployed) throws Exception {
		String faces = read("web/arcgismanager/WEB-INF/customtasks-faces-config.xml");
		assertEquals(deployed, read("m/customtasks.xml").contains("<name>Alpha</name>"));
		assertEquals(deployed, read("m/custom.xsl").contains("alphaTemplate"));
		assertEquals(deployed, faces.contains("<key>alpha</key>"));
		assertEquals(deployed, faces.contains("alphaBean"));
		assertTrue(faces.contains("customTaskXHTMLList"));
		// Undeploy removes the jar's expanded folder as well as its records.
		assertEquals(deployed, new File(root, "deploy/alpha").exists());
		assertEquals(deployed, read("m/taskentry.xml").contains("alpha.jar"));
	}

	private void assertBetaDeployed(boolean deployed) throws Exception {
		assertEquals(deployed, read("m/customtasks.xml").contains("<name>Beta</name>"));
		assertEquals(deployed, new File(root, "deploy/beta").exists());
		assertEquals(deployed, read("m/taskentry.xml").contains("beta.jar"));
	}

	@Test
	public void undeployRemovesOnlyTheNamedJarsEntriesAndFiles() throws Exception {
		// beta is undeployed first, so the checks show that alpha's records, folder and copied
		// page are left untouched; alpha's own undeploy then removes them.
		run("deploy", "alpha.jar");
		run("deploy", "beta.jar");
		run("undeploy", "beta.jar");
		assertBetaDeployed(false);
		assertAlphaDeployed(true);
		assertTrue(new File(root, "web/arcgismanager/alpha/page.xhtml").exists());
		run("undeploy", "alpha.jar");
		assertAlphaDeployed(false);
		assertFalse(new File(root, "web/arcgismanager/alpha/page.xhtml").exists());
	}

	@Test
	public void cleanRemovesRecordsAndFolderOfRemovedJarAndKeepsDeployedJarFolder() throws Exception {
		run("deploy", "alpha.jar");
		run("deploy", "beta.jar");
		// Deleting alpha.jar leaves its folder and records behind; the clean run named beta.jar
		// must still remove alpha's records and folder and keep beta's.
		assertTrue(new File(root, "deploy/alpha.jar").delete());
		run("clean", "beta.jar");
		assertAlphaDeployed(false);
		assertBetaDeployed(true);
	}

	@Test
	public void deployIntoFacesConfigWithoutMapEntriesAndUnnamedTemplate() throws Exception {
		// A faces-config with no managed bean and a stylesheet whose only template has match and
		// no name.
		write("web/arcgismanager/WEB-INF/customtasks-faces-config.xml", DOCTYPE + "<faces-config/>");
		write("m/custom.xsl", XSL + "<xsl:template match='/'/></xsl:stylesheet>");
		// This replaces alpha's faces-config with two map entries and no bean besides
		// customTaskXHTMLList.
		write("deploy/alpha/arcgismanager/WEB-INF/customtasks-faces-config.xml", DOCTYPE + "<faces-config><managed-bean>"
				+ "<managed-bean-name>customTaskXHTMLList</managed-bean-name><map-entries><map-entry><key>alpha</key>"
				+ "<value>alpha.xhtml</value></map-entry><map-entry><key>alpha2</key><value>alpha2.xhtml</value></map-entry>"
				+ "</map-entries></managed-bean></faces-config>");
		// The xsl folder gets loose files, one of them named alpha, which the task record's
		// dependent-xsl-key-file is checked against below.
		for (String f : new String[] { "a.xhtml", "alpha", "z.xhtml" })
			write("deploy/alpha/xsl/" + f, "x");
		write("deploy/alpha/arcgismanager/alpha/alpha", "x"); // named like a folder above it
		run("deploy", "alpha.jar");
		String faces = read("web/arcgismanager/WEB-INF/customtasks-faces-config.xml");
		// customTaskXHTMLList appears once, although the target faces-config had no such bean
		// before the deploy.
		assertEquals(1, count(faces, "customTaskXHTMLList"));
		assertTrue(faces.contains("<key>alpha2</key>"));
		assertTrue(read("m/custom.xsl").contains("alphaTemplate"));
		assertTrue(read("m/customtasks.xml").contains("<dependent-xsl-key-file>alpha</dependent-xsl-key-file>"));
		// A file named alpha inside the alpha folder is copied as a plain file.
		assertTrue(new File(root, "web/arcgismanager/alpha/alpha").isFile());
		String entries = new File(root, "m/taskentry.xml").getPath();
		// hasTaskEntry is called directly with the jar path and the entries file path: true for
		// the deployed alpha.jar, false for beta.jar, which was never deployed here.
		assertTrue(XmlEntries.hasTaskEntry(new File(root, "deploy/alpha.jar").getPath(), entries));
		assertFalse(XmlEntries.hasTaskEntry(new File(root, "deploy/beta.jar").getPath(), entries));
		// an unreadable faces-config is reported while undeploying
		write("web/arcgismanager/WEB-INF/customtasks-faces-config.xml", "<faces-config>");
		// System.err is swapped for an auto-flushing buffer and restored in finally even if run
		// throws, so later tests print as usual.
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			run("undeploy", "alpha.jar");
		} finally {
			System.setErr(err);
		}
		// run returned normally, so the unreadable file is reported on the error stream without
		// failing the build.
		assertTrue(buf.toString().contains("Unable to read XML file"));
	}
}
