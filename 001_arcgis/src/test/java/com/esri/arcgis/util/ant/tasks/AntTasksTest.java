/*
 * Runs the list-extraction, directory-listing and index-writing Ant tasks from a generated build
 * file and checks the properties they set or the HTML they write. run writes build.xml into the
 * given folder, configures a fresh Project with that folder as ${r} and runs target t;
 * PasswordMaskTest uses it as well. Because HashSet comparison ignores order, each test also
 * checks the joined length, which rules out duplicates and extra delimiters.
 */
package com.esri.arcgis.util.ant.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the list and index tasks from an Ant build file, as users declare them with taskdef. */
public class AntTasksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the given task call in a build file that declares it, with the temp folder as ${r}. */
	static Project run(File dir, String name, String classname, String call) throws Exception {
		// Each call overwrites any build.xml already in dir.
		File build = new File(dir, "build.xml");
		Files.write(build.toPath(), ("<project default='t'><taskdef name='" + name + "' classname='" + classname
				+ "'/><target name='t'>" + call + "</target></project>").getBytes(StandardCharsets.UTF_8));
		Project p = new Project();
		p.init();
		p.setUserProperty("r", dir.getAbsolutePath());
		ProjectHelper.configureProject(p, build);
		p.executeTarget("t");
		return p;
	}

	/**
	 * Compares split results as sets, ignoring order.
	 */
	private static HashSet<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	@Test
	public void extractUniqueListUsesTheDelimiter() throws Exception {
		Project p = run(tmp.getRoot(), "uniq", ExtractUniqueList.class.getName(),
				"<uniq inputlist='a;b,c;a;b,c' delimiter=';' outputlist='out'/>");
		String out = p.getProperty("out");
		assertEquals(set("a", "b,c"), set(out.split(";")));
		// The length check, 5, fails on any repeated item or extra delimiter that the set
		// comparison would hide.
		assertEquals("a;b,c".length(), out.length());
	}

	@Test
	public void listDirectoryListsSubFoldersButWebInf() throws Exception {
		// WEB-INF and the plain file must both be left out of the listing.
		for (String d : new String[] { "one", "two", "WEB-INF" })
			tmp.newFolder("scan", d);
		tmp.newFile("scan/file.txt");
		Project p = run(tmp.getRoot(), "listdir", ListDirectory.class.getName(),
				"<listdir scanpath='${r}/scan' delimiter=';' property='dirs'/>");
		String dirs = p.getProperty("dirs");
		assertEquals(set("one", "two"), set(dirs.split(";")));
		assertEquals("one;two".length(), dirs.length());
	}

	@Test
	public void writeIndexFileLinksStartFileAndSources() throws Exception {
		tmp.newFolder("src", "html");
		tmp.newFile("src/Main.java");
		// sample.title and start.file become the first link, to the start page.
		run(tmp.getRoot(), "index", WriteIndexFile.class.getName(), "<property name='sample.title' value='My Sample'/>"
				+ "<property name='start.file' value='start.jsp'/><index scanPath='${r}/src' fileName='${r}/index.html'/>");
		String html = new String(Files.readAllBytes(new File(tmp.getRoot(), "index.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("<A href=\"start.jsp\">My Sample</A>"));
		assertTrue(html.contains("<A href=html/Main.java>Main</A>"));
		// The html subfolder under the scanned path gets no link of its own.
		assertFalse(html.contains("html/html"));
	}

	@Test
	public void writeIndexFileListsNamesWithoutDotAndFailsOnBadPath() throws Exception {
		tmp.newFolder("src");
		tmp.newFile("src/README");
		run(tmp.getRoot(), "index", WriteIndexFile.class.getName(), "<index scanPath='${r}/src' fileName='${r}/index.html'/>");
		String html = new String(Files.readAllBytes(new File(tmp.getRoot(), "index.html").toPath()), StandardCharsets.UTF_8);
		// A name with no dot keeps the whole name as its label, and the table closes right after
		// the last link.
		assertTrue(html.contains("<A href=html/README>README</A><BR/></TD></TR></TABLE>"));
		try {
			// The folder "no" doesn't exist, so the index file can't be written and the build must
			// fail.
			run(tmp.getRoot(), "index", WriteIndexFile.class.getName(), "<index scanPath='${r}/src' fileName='${r}/no/index.html'/>");
			fail();
		} catch (BuildException e) {
		}
	}
}
