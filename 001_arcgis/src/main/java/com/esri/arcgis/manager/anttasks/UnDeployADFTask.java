/*
 * Undeploys custom task archives by removing their registrations from several XML configuration
 * files and deleting the files they unpacked, as an Ant task. It reads an index XML whose zip-file
 * entries each name an archive in a filename attribute and list cross-references (faces-config,
 * task, template) and manager web files. Each entry is first marked for removal, either because
 * its archive is gone from the deploy directory ("clean" mode) or because it is the one given jar.
 * An entry is also marked when its archive is newer than its extracted directory. Marked entries
 * are detached from the index only after the scan, and the index is then written back.
 */
package com.esri.arcgis.manager.anttasks;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Ant fills the fields through the setters from same-named build attributes before calling
 * execute.
 */
public class UnDeployADFTask extends Task {

	private static Logger logger = Logger.getLogger(UnDeployADFTask.class
			.getName());

	/**
	 * Path of the index XML that is both read and, when anything was removed, rewritten.
	 */
	private String taskEntryXml;

	/**
	 * Directory scanned for archives; execute stops at once if it is null or does not exist.
	 */
	private String baseDir = null;

	/**
	 * Suffix matched with endsWith, so ".jar" accepts "georss.jar".
	 */
	private String fileExt;

	private String facesConfigXml = null;

	private String tasksXml = null;

	private String xslFile = null;

	private String jarFile = null;

	private String imagesDir = null;

	/**
	 * Only the value "clean" switches to directory scanning; any other value uses jarFile.
	 */
	private String mode = null;

	private String managerTaskDir;

	private String managerLibDir;

	public void setTaskEntryXml(String taskEntryXml) {
		this.taskEntryXml = taskEntryXml;
	}

	public String getTaskEntryXml() {
		return this.taskEntryXml;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public void setFacesConfigXml(String facesConfigXml) {
		this.facesConfigXml = facesConfigXml;
	}

	public void setTasksXml(String tasksXml) {
		this.tasksXml = tasksXml;
	}

	public void setXslFile(String xslFile) {
		this.xslFile = xslFile;
	}

	public void setJarFile(String jarFile) {
		this.jarFile = jarFile;
	}

	public void setImagesDir(String imagesDir) {
		this.imagesDir = imagesDir;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setManagerTaskDir(String managerTaskDir) {
		this.managerTaskDir = managerTaskDir;
	}

	public void setManagerLibDir(String managerLibDir) {
		this.managerLibDir = managerLibDir;
	}

	public String getBaseDir() {
		return this.baseDir;
	}

	public String getFileExt() {
		return this.fileExt;
	}

	public String getFacesConfigXml() {
		return this.facesConfigXml;
	}

	public String getTasksXml() {
		return this.tasksXml;
	}

	public String getXslFile() {
		return this.xslFile;
	}

	public String getJarFile() {
		return this.jarFile;
	}

	public String getImagesDir() {
		return this.imagesDir;
	}

	public String getMode() {
		return this.mode;
	}

	public String getManagerTaskDir() {
		return this.managerTaskDir;
	}

	public String getManagerLibDir() {
		return this.managerLibDir;
	}

	/**
	 * The three cross-reference removals sit in separate try blocks, so a failure in one still
	 * lets the other two run for the same entry.
	 */
	public void execute() {
		try {
			Document doc = XmlUtil.readXmlFile(this.taskEntryXml);
			NodeList zipFileNodes = XmlUtil.evaluateNodeListFromDocument(
					XmlEntries.zipfileXpath, doc);

			Node taskNode = null;
			Vector<Element> deleted = new Vector<Element>();
			logger.info("baseDir " + this.baseDir);
			if (this.baseDir == null) {
				logger.log(Level.SEVERE, "baseDir cannot be null");
				return;
			}
			logger.info("taskentry.xml " + this.taskEntryXml);
			File baseDir = new File(this.baseDir);
			if (!baseDir.exists()) {
				logger.log(Level.SEVERE, "baseDir path not found");
				return;
			}
			File[] files = baseDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(UnDeployADFTask.this.fileExt))
						return true;
					return false;
				}
			});
			// The jarFile check applies only when no mode is given.
			if ((this.mode == null) && (this.jarFile == null)) {
				logger.log(Level.SEVERE, "jarFile cannot be null");
				return;
			}
			for (int i = 0; i < zipFileNodes.getLength(); i++) {
				taskNode = zipFileNodes.item(i);
				boolean tobeDeleted = true;
				String zipFileName = XmlUtil.evaluateValue("@filename",
						(Element) taskNode);
				// Clean mode keeps an entry only if its archive is still in baseDir. If the index
				// lists deploy\georss.jar and deploy\old.jar but only georss.jar remains, old.jar
				// is marked.
				if ((this.mode != null) && (this.mode.equals("clean"))) {
					int k = 0;
					while (k < files.length) {
						if (files[k].getAbsolutePath().equals(
								new File(zipFileName).getAbsolutePath())) {
							tobeDeleted = false;
							break;
						}
						k++;
					}
				} else {
					// Otherwise only the entry whose path resolves to jarFile is marked; paths are
					// compared after getAbsolutePath, so relative and absolute forms can match.
					if (!(new File(this.jarFile).getAbsolutePath())
							.equals(new File(zipFileName).getAbsolutePath())) {
						tobeDeleted = false;
					}
				}
				// This overrides the decision above, so an archive rebuilt after extraction loses
				// its old entries even when it would have been kept.
				if (checkForDelete(zipFileName)) {
					tobeDeleted = true;
				}
				if (tobeDeleted == true) {
					logger.info("Removing entries for " + zipFileName);

					NodeList taskXrefNodes = null;
					NodeList facesConfigXrefNodes = null;
					NodeList templateXrefNodes = null;
					try {
						facesConfigXrefNodes = XmlUtil
								.evaluateNodeListFromElement(
										"faces-config",
										(Element) taskNode);
						// Only the first faces-config child is used; its mapentrykey and
						// managedbeanname attributes and the archive path identify what
						// XmlEntries.remove takes out.
						if ((facesConfigXrefNodes != null)
								&& (facesConfigXrefNodes.getLength() > 0)) {
							FaceConfigEntry facesConfigEntry = new FaceConfigEntry();
							facesConfigEntry.setSourceXml(this.facesConfigXml);
							logger.info("Removing entries from "
									+ this.facesConfigXml);
							facesConfigEntry.setMapKeyValue(XmlUtil
									.evaluateValue(
											"@mapentrykey",
											(Element) facesConfigXrefNodes
													.item(0)));
							facesConfigEntry
									.setManageBeanKeyValue(XmlUtil
											.evaluateValue(
													"@managedbeanname",
													(Element) facesConfigXrefNodes
															.item(0)));
							facesConfigEntry.setXhtmlFileValue(zipFileName);
							XmlEntries.remove(facesConfigEntry);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}

					try {
						TaskEntry taskEntry = new TaskEntry();
						taskXrefNodes = XmlUtil.evaluateNodeListFromElement(
								"task", (Element) taskNode);
						taskEntry.setSourceXml(this.tasksXml);
						taskEntry.setKeyValue(XmlUtil.evaluateValue(
								"@taskname", (Element) taskXrefNodes.item(0)));
						// The task name from the first task child keys the removal under
						// //tasks/task in the tasks XML.
						XmlEntries.remove(taskEntry, "//tasks/task");
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}

					try {
						templateXrefNodes = XmlUtil.evaluateNodeListFromElement(
								"template", (Element) taskNode);
						if ((templateXrefNodes != null)
								&& (templateXrefNodes.getLength() > 0)) {
							TaskEntry taskEntry = new TaskEntry();
							taskEntry.setSourceXml(this.xslFile);
							taskEntry.setKeyValue(XmlUtil.evaluateValue(
									"@templatename", (Element) templateXrefNodes
											.item(0)));
							// The template name keys removal of the matching xsl:template from the
							// stylesheet.
							XmlEntries.removeXslEntry(taskEntry,
									"xsl:stylesheet/xsl:template");
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}

					// Detaching is deferred until the scan is over, so zipFileNodes is indexed as
					// it was evaluated.
					deleted.add((Element) taskNode);
				}
			}
			for (Element val : deleted) {
				try {
					Element managerWebFilesNode = XmlUtil.evaluateElement(
							"managerwebfiles", val);
					if (managerWebFilesNode != null) {
						int count = Integer.parseInt(XmlUtil.evaluateValue(
								"count(file)", managerWebFilesNode));
						// XPath positions are 1-based, so file[1] through file[count] visits every
						// listed file.
						for (int dx = 1; dx <= count; dx++) {
							String sfile = XmlUtil.evaluateValue("file[" + dx
									+ "]", managerWebFilesNode);
							File toDelFile = new File(sfile);
							deleteDir(toDelFile);
						}
					}

					// The directory named after the entry's jar file without its extension is removed,
					// e.g. "deploy\georss.jar" gives "deploy\georss".
					String entryJar = val.getAttribute("filename");
					File toDelFile = new File(entryJar.substring(0,
							entryJar.lastIndexOf(".")));
					if (toDelFile.exists())
						deleteDir(toDelFile);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				// This sits outside the try, so an entry is removed from the index even when
				// deleting its files failed.
				val.getParentNode().removeChild(val);
			}

			// The index is rewritten only if at least one entry was removed.
			if (deleted.size() > 0)
				XmlUtil.writeXmlFile(doc, this.taskEntryXml);
		} catch (Exception e) {
			// Errors are printed rather than thrown, so the Ant build does not fail and the index
			// is left unwritten.
			e.printStackTrace();
		}
	}

	// True when the archive is newer than the directory it was extracted to.
	public static boolean checkForDelete(String zipFileName) {
		// A name without a dot makes substring throw here, which ends the whole run through the
		// outer catch in execute.
		String extractedDirName = zipFileName.substring(0,
				zipFileName.lastIndexOf("."));
		File zipFile = new File(zipFileName);
		File extractFile = new File(extractedDirName);

		// File.lastModified returns 0 for a missing path, so an existing archive whose directory
		// was never extracted counts as newer.
		if (zipFile.lastModified() > extractFile.lastModified()) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes depth first, because File.delete does not remove a non-empty directory; the result
	 * is only that of deleting dir itself.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/**
	 * Runs the task outside Ant in clean mode with fixed local Windows paths.
	 */
	public static void main(String[] args) {
		UnDeployADFTask task = new UnDeployADFTask();
		task.setBaseDir("D:\\Program Files\\ArcGIS\\java\\manager\\config\\applications\\tasks\\deploy");
		task.setJarFile("D:\\Program Files\\ArcGIS\\java\\manager\\config\\applications\\tasks\\deploy\\georss.jar");
		task.setTasksXml("D:/Program Files/ArcGIS/java/manager/config/applications/customtasks.xml");
		task.setXslFile("D:/Program Files/ArcGIS/java/manager/config/applications/build/xsl/custom-task-faces-config.xsl");
		task.setFacesConfigXml("D:/Program Files/ArcGIS/java/manager/service/tomcat/managerserver/webapps/arcgismanager/WEB-INF/customtasks-faces-config.xml");
		task.setTaskEntryXml("D:/Program Files/ArcGIS/java/manager/config/applications/tasks/build/taskentry.xml");
		task.setManagerTaskDir("D:/Program Files/ArcGIS/java/manager/service/tomcat/managerserver/webapps/arcgismanager/applications/taskconfig");
		task.setManagerLibDir("D:/Program Files/ArcGIS/java/manager/service/tomcat/managerserver/webapps/arcgismanager/WEB-INF/lib");
		task.setFileExt(".jar");
		task.setMode("clean");
		task.execute();
	}
}
