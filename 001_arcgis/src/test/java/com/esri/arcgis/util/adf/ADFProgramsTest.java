/*
 * Drives the four Thinlet programs by setting widget text and calling their handler methods
 * directly, with the GIS server described by server.properties and named in the gisserver.file
 * system property. Jobs that write _temp_agsant.properties and call System.exit run in a child JVM
 * that run starts with the temporary folder as its working directory. main dispatches on the first
 * argument, and props reads the written file back from that folder. The helpers find widgets by
 * name; await and the error loop poll in 50 ms steps for up to 10 s, because connection results
 * show up only after the handler call returns.
 */
package com.esri.arcgis.util.adf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.util.security.Cryptographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import thinlet.Thinlet;

/**
 * The four programs through their handlers, against the GIS server stand-in. Jobs that end in
 * System.exit run in a child JVM (main below), in a temporary working directory.
 */
public class ADFProgramsTest {
	/** A user name outside Latin-1 and a password with a trailing space: both kept as typed. */
	static final String USER = "\u0418\u0432\u0430\u043d", PASSWORD = "pw ";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The path of the server description, which run passes to each child JVM with -D, since system
	 * properties don't cross into a new JVM.
	 */
	String server;

	/**
	 * Writes the object list first, then each object's type, then per-type extensions; Streets is
	 * the only map with an NA layer, Route.
	 */
	@Before
	public void writeServer() throws Exception {
		File f = tmp.newFile("server.properties");
		FileWriter w = new FileWriter(f);
		// Tools: a server type that the programs don't list
		w.write("objects=Tools,World,Parcels,Streets,Places\nTools.type=GPServer\nGPServer.extensions=GPExt\n"
				+ "World.type=MapServer\nParcels.type=MapServer\n"
				+ "Parcels.pooled=false\nStreets.type=MapServer\nStreets.layers=Streets\nStreets.nalayers=Route\n"
				+ "Places.type=GeocodeServer\nMapServer.extensions=SmartClientExtension,NAServer\n");
		w.close();
		server = f.getPath();
		// This reaches only the programs built in this JVM; child JVMs get the path from run's
		// command line.
		System.setProperty("gisserver.file", server);
	}

	@Test
	public void encryptPasswordWritesTheEncryptedText() throws Exception {
		// The assertion compares against a second Cryptographer, so it holds only if encrypt gives
		// the same text for the same input each time.
		EncryptPassword p = new EncryptPassword("EncryptPassword.xml");
		set(p, "txtPword", "secret");
		p.doEncryption();
		assertEquals(new Cryptographer().encrypt("secret"), text(p, "txtEncPword"));
	}

	@Test
	public void runtimeWritesPropertiesAfterAskingToOverwrite() throws Exception {
		// An existing apps/app folder makes the runtime program ask before overwriting.
		new File(tmp.getRoot(), "apps/app").mkdirs();
		String out = run("runtime", new File(tmp.getRoot(), "apps").getPath());
		// out holds the first write's error text, then the overwrite question, both printed by
		// main's runtime branch.
		assertTrue(out, out.contains("[ Application Name ]"));
		assertTrue(out, out.contains("already exist"));
		Properties p = props();
		assertEquals("localhost", p.getProperty("gisserver"));
		assertEquals(USER, p.getProperty("username"));
		// The runtime program stores the password encrypted and says so with encrypted=true; auth
		// method index 1 gives BASIC here.
		assertEquals(new Cryptographer().encrypt(PASSWORD), p.getProperty("password"));
		assertEquals("true", p.getProperty("encrypted"));
		assertEquals("app", p.getProperty("application.name"));
		assertEquals("admin", p.getProperty("role.name"));
		assertEquals("BASIC", p.getProperty("auth.method"));
	}

	@Test
	public void programsShowAFileThatCannotBeWritten() throws Exception {
		new File(tmp.getRoot(), "_temp_agsant.properties").mkdir();// a folder in its place
		String out = run("unwritable", tmp.getRoot().getPath());
		// Each program's error names the file after a blank line.
		assertTrue(out, out.contains("runtime: Could not write the properties.\n\n_temp_agsant.properties"));
		assertTrue(out, out.contains("samples: Could not write the properties.\n\n_temp_agsant.properties"));
		assertTrue(out, out.contains("templates: Could not write the properties.\n\n_temp_agsant.properties"));
	}

	@Test
	public void samplesWritesTheChosenMapAndLocator() throws Exception {
		// The server objects panel becomes visible once the connection succeeds.
		assertTrue(run("samples").contains("pnlSO=true"));
		Properties p = props();
		assertEquals("dom", p.getProperty("domain"));
		assertEquals(USER, p.getProperty("username"));
		// The samples program keeps the password as typed, trailing space included, where runtime
		// and templates encrypt it.
		assertEquals(PASSWORD, p.getProperty("password"));
		assertEquals("World", p.getProperty("map"));
		assertEquals("Places", p.getProperty("locator"));
	}

	@Test
	public void templatesWritesAClusteredSecuredMapTemplate() throws Exception {
		run("templates-map");
		Properties p = props();
		assertEquals("Thematic", p.getProperty("template.name"));
		assertEquals(USER, p.getProperty("username"));
		assertEquals(new Cryptographer().encrypt(PASSWORD), p.getProperty("password"));
		// Clustering with gis2 and failover gives a failover list with localhost first and then
		// the added server.
		assertEquals("failover:Parcels@localhost|Parcels@gis2", p.getProperty("map"));
		assertEquals("failover:World@localhost|World@gis2", p.getProperty("ovmap"));
		// Thematic picks an overview map from SO2List and no locator.
		assertEquals(null, p.getProperty("locator"));
		assertEquals("FORM", p.getProperty("auth.method"));
	}

	@Test
	public void templatesWritesAWebServiceCatalog() throws Exception {
		run("templates-wsc");
		Properties p = props();
		assertEquals("WebServiceCatalog", p.getProperty("template.name"));
		// No clustering gives the prefix none; the endpoints follow the order in which the
		// services were selected.
		assertEquals("none:World@localhost", p.getProperty("map.resource"));
		assertEquals("Map|Query@WorldMapService", p.getProperty("map.capability"));
		assertEquals("Geocode|ReverseGeocode@PlacesGeocodeService", p.getProperty("geocode.capability"));
		assertEquals("Streets@StreetsNAServer", p.getProperty("NAServer.service"));
		assertEquals("WorldMapService,PlacesGeocodeService,StreetsNAServer", p.getProperty("endpoints"));
		assertEquals("soap", p.getProperty("messageformat"));
	}

	@Test
	public void templatesAsksToOverwriteAndListsRoutingResources() throws Exception {
		// applications.dir points at the folder holding app, so the application name set by
		// connectTemplates already exists.
		new File(tmp.getRoot(), "app").mkdir();
		System.setProperty("applications.dir", tmp.getRoot().getPath());
		ADFTemplates p = connectTemplates(5);// Routing
		p.startFromMainDialog();
		assertTrue(text(p, "txtaInfo").contains("already exist"));
		p.clickedButton("btnYes");
		// After the yes, Streets is the only map listed, since it is the only one with an NA
		// layer.
		assertEquals("Streets", items(p, "MapList"));
		assertEquals("Places", items(p, "SO2List"));
		assertEquals("Locator", text(p, "lbSO2"));
	}

	@Test
	public void emptyFieldsAndUnknownHostsShowTheErrorDialog() throws Exception {
		// Empty fields first: each program lists the missing fields, and the templates program
		// spells the label "Gis Server".
		ADFRuntime r = new ADFRuntime("ADFRuntime.xml");
		r.checkConnection();
		assertTrue(text(r, "txtaError").contains("[ GIS Server ]\n[ Domain ]\n[ Username ]\n[ Password ]"));
		ADFSamples s = new ADFSamples("ADFSamples.xml", new String[0]);
		s.connect();
		assertTrue(text(s, "txtaError").contains("[ GIS Server ]"));
		ADFTemplates t = new ADFTemplates("ADFTemplatesDialog0.xml");
		t.checkConnect();
		assertTrue(text(t, "txtaError").contains("[ Gis Server ]"));

		// Then a host that can't resolve, with every other field filled.
		Thinlet[] programs = { new ADFRuntime("ADFRuntime.xml"), new ADFSamples("ADFSamples.xml", new String[] { "map" }),
				new ADFTemplates("ADFTemplatesDialog0.xml") };
		login(programs[0], "txtGisserver", "no-such-host.invalid");
		((ADFRuntime) programs[0]).checkConnection();
		login(programs[1], "txtGisserver", "no-such-host.invalid");
		((ADFSamples) programs[1]).connect();
		login(programs[2], "txtServer", "no-such-host.invalid");
		((ADFTemplates) programs[2]).checkConnect();
		for (Thinlet p : programs) {
			// Waits up to 200 × 50 ms = 10 s for the error text; the assertion shows the text if
			// it never came.
			for (int i = 0; i < 200 && text(p, "txtaError").length() == 0; i++)
				Thread.sleep(50);
			assertTrue(text(p, "txtaError"), text(p, "txtaError").startsWith("Could not find GIS server - no-such-host.invalid"));
		}
		Thread.sleep(1000);// the connections end 450 ms after their error: no OK, no server objects
		assertFalse(programs[0].getBoolean(programs[0].find("btnOk"), "enabled"));
		assertFalse(programs[1].getBoolean(programs[1].find("btnOk"), "enabled"));
		assertFalse(programs[1].getBoolean(programs[1].find("pnlSO"), "visible"));
	}

	/**
	 * The child runs this class's main with the same classpath and server file; its output and
	 * error stream go to out.txt in the working directory.
	 */
	String run(String... args) throws Exception {
		String[] cmd = { new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dgisserver.file=" + server, getClass().getName() };
		String[] all = new String[cmd.length + args.length];
		System.arraycopy(cmd, 0, all, 0, cmd.length);
		System.arraycopy(args, 0, all, cmd.length, args.length);
		File log = new File(tmp.getRoot(), "out.txt");
		Process p = new ProcessBuilder(all).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		// Kills a child still running after the 60 s wait, so a hung job can't outlive the test.
		p.destroyForcibly();
		String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The hang check comes before exitValue, which can't be read from a process that hasn't
		// ended; an exit code of 3 means the job returned without exiting.
		assertTrue("hangs: " + out, ended);
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	/**
	 * The child writes _temp_agsant.properties into its working directory, the temporary root.
	 */
	Properties props() throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(tmp.getRoot(), "_temp_agsant.properties"));
		p.load(in);
		in.close();
		return p;
	}

	static void set(Thinlet t, String name, String text) {
		t.setString(t.find(name), "text", text);
	}

	/**
	 * Returns "" when no widget has that name, so polling loops and contains checks never see
	 * null.
	 */
	static String text(Thinlet t, String name) {
		Object c = t.find(name);
		return c == null ? "" : t.getString(c, "text");
	}

	/**
	 * Joins the item texts with commas in list order, for example "Streets".
	 */
	static String items(Thinlet t, String name) {
		String s = "";
		for (Object item : t.getItems(t.find(name)))
			s += (s.length() > 0 ? "," : "") + t.getString(item, "text");
		return s;
	}

	/** Sets a combobox's text to its first choice, as picking it does. */
	static void pick(Thinlet t, String name) {
		set(t, name, t.getString(t.getItem(t.find(name), 0), "text"));
	}

	/**
	 * The server field's name differs: txtServer in the templates program, txtGisserver in the
	 * others.
	 */
	static void login(Thinlet t, String serverField, String host) {
		set(t, serverField, host);
		set(t, "txtDomain", "dom");
		set(t, "txtUsername", USER);
		set(t, "txtPassword", PASSWORD);
	}

	/**
	 * Returns quietly after 10 s even if the button stays disabled; the steps that follow then
	 * fail.
	 */
	static void await(Thinlet t, String button) throws InterruptedException {
		for (int i = 0; i < 200 && !t.getBoolean(t.find(button), "enabled"); i++)
			Thread.sleep(50);
	}

	/**
	 * Returns before startFromMainDialog, so a caller can check or change the state before the
	 * template starts.
	 */
	static ADFTemplates connectTemplates(int template) throws Exception {
		ADFTemplates p = new ADFTemplates("ADFTemplatesDialog0.xml");
		login(p, "txtServer", "localhost");
		p.checkConnect();
		await(p, "d0next");
		set(p, "txtApplicationName", "app");
		p.setInteger(p.find("cmbTemplate"), "selected", template);
		return p;
	}

	/** The child JVM: runs one job up to its System.exit; exit 3 when it did not exit. */
	public static void main(String[] args) throws Exception {
		// runtime: the first write has no application name and shows one error; the second, with
		// name and auth method set, asks to overwrite, since the test made apps/app.
		if (args[0].equals("runtime")) {
			ADFRuntime p = new ADFRuntime("ADFRuntime.xml");
			login(p, "txtGisserver", "localhost");
			p.checkConnection();
			await(p, "btnOk");
			set(p, "txtApplicationDir", args[1]);
			set(p, "txtRole", "admin");// with auth method none: one error at a time
			p.writeProperties();
			System.out.println(text(p, "txtaError"));
			p.closeErrorDialog();
			set(p, "txtApplicationName", "app");
			p.setInteger(p.find("cmbAuthMethod"), "selected", 1);
			p.writeProperties();
			System.out.println(text(p, "txtaInfo"));
			// Yes goes on to write the file and exit; if it doesn't, main ends with exit 3.
			p.clickedButton("btnYes");
		} else if (args[0].equals("unwritable")) {
			// unwritable: each program tries to write over a folder; their errors are printed
			// together, and the branch exits itself because the failed writes don't.
			ADFRuntime r = new ADFRuntime("ADFRuntime.xml");
			login(r, "txtGisserver", "localhost");
			r.checkConnection();
			await(r, "btnOk");
			set(r, "txtApplicationName", "app");
			set(r, "txtApplicationDir", args[1]);
			r.writeProperties();
			// The samples program is only logged in, never connected, before it writes.
			ADFSamples s = new ADFSamples("ADFSamples.xml", new String[0]);
			login(s, "txtGisserver", "localhost");
			s.writeProperties();
			ADFTemplates t = connectTemplates(0);// MapViewer
			t.startFromMainDialog();
			t.finish();
			System.out.println("runtime: " + text(r, "txtaError") + "\nsamples: " + text(s, "txtaError")
					+ "\ntemplates: " + text(t, "txtaError"));
			System.exit(0);
		} else if (args[0].equals("samples")) {
			ADFSamples p = new ADFSamples("ADFSamples.xml", new String[] { "map", "geocode" });
			login(p, "txtGisserver", "localhost");
			p.connect();
			await(p, "btnOk");
			System.out.println("pnlSO=" + p.getBoolean(p.find("pnlSO"), "visible"));
			pick(p, "cmbMap");
			pick(p, "cmbLocator");
			p.writeProperties();
		} else if (args[0].equals("templates-map")) {
			ADFTemplates p = connectTemplates(4);// ClosestFacility: no map has that NA layer
			// The first start fails to find a matching map; the second start, on Thematic, must
			// still work after it.
			p.startFromMainDialog();
			p.setInteger(p.find("cmbTemplate"), "selected", 2);// Thematic
			p.startFromMainDialog();
			pick(p, "MapList");
			pick(p, "SO2List");
			// Each nextDialog moves on a page: first to clustering, where gis2 is added with
			// failover, then to security.
			p.nextDialog();
			p.setBoolean(p.find("clusterYes"), "selected", true);
			p.enableCluster("Yes");
			set(p, "txtAddServer", "gis2");
			p.addServer();
			p.setBoolean(p.find("failover"), "selected", true);
			p.nextDialog();
			p.setBoolean(p.find("securityYes"), "selected", true);
			p.enableSecurity("Yes");
			set(p, "txtRole", "admin");
			// In the templates program, auth method index 1 gives FORM.
			p.setInteger(p.find("cmbAuthMethod"), "selected", 1);
			p.finish();
		} else if (args[0].equals("templates-wsc")) {
			ADFTemplates p = connectTemplates(1);// WebServiceCatalog
			p.startFromMainDialog();
			p.selectSO4WSC("0", true);// World
			p.selectSO4WSC("3", true);// Places
			p.selectSO4WSC("9", true);// Streets_NAServer
			p.nextDialog();
			// Selects the first row of the capability table, loads its capabilities, ticks cap2
			// and stores it for that row.
			Object table = p.find("CapTable");
			p.setBoolean(p.getItem(table, 0), "selected", true);
			p.getCapability(table);
			Object cap = p.find("cap2");// Query
			p.setBoolean(cap, "selected", true);
			p.setCapability(table, cap);
			// Binary is turned off, so the message format written is soap.
			p.checkNoneCap("d5next");
			p.setBoolean(p.find("MessageFormatBinary"), "selected", false);
			p.checkMessageFormat("d6finish");
		}
		// Reached only when a job returned without calling System.exit; run treats the code 3 as a
		// failure.
		System.exit(3);
	}
}
