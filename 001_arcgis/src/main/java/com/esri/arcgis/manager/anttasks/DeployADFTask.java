/*
 * Deploys a packaged task jar into a manager web application as an Ant task, working from the
 * expanded folder that sits beside the jar under the same name minus its extension. execute first
 * runs validateInputFiles, which sets jarFolder. It then locates the task descriptor, the optional
 * web app folder, the faces config and the XSL template, storing their paths and the
 * templateSourceXmlExists flag in fields that the update and lookup methods read afterwards. With
 * neither the web app folder nor the faces config present it takes the basic path, with both it
 * takes the advanced path, and with only one it stops. The advanced path merges the XML entries,
 * records which web files the manager lacks, and then copies them.
 */
package com.esri.arcgis.manager.anttasks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Copy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Setters are called by Ant from build attributes before execute; the paths are plain strings
 * resolved against the working directory by File.
 */
public class DeployADFTask extends Task {
	private static Logger logger = Logger.getLogger(DeployADFTask.class
			.getName());
	/**
	 * Name of the subfolder inside the expanded jar that holds build/xsl, where the template
	 * stylesheet is looked for.
	 */
	private static final String build = "build";
	private String jarFile = null;
	private String tasksXml = null;
	private String taskSourceXml = null;
	private String xslFile = null;
	private String templateSourceXml = null;
	private String facesConfigXml = null;
	private String faceconfigSourceXml = null;
	/**
	 * Install-record file that each deployment appends an entry to; validateInputFiles creates it
	 * empty when absent.
	 */
	private String taskEntryXml;
	private String update = "true";
	/**
	 * Starts true and is set false by execute when the template stylesheet is absent; both the XSL
	 * merge and the template lookup in getTaskEntry are skipped while it is false.
	 */
	boolean templateSourceXmlExists = true;
	private String taskXhtmlDir;

	public DeployADFTask() {
	}

	public void setTasksXml(String tasksXml) {
		this.tasksXml = tasksXml;
	}

	public String getTasksXml() {
		return this.tasksXml;
	}

	public void setJarFile(String jarFile) {
		this.jarFile = jarFile;
	}

	public void setXslFile(String xslFile) {
		this.xslFile = xslFile;
	}

	/**
	 * Any value set here is replaced in execute, which always derives the template path from the
	 * expanded folder.
	 */
	public void setTemplateSourceXml(String templateSourceXml) {
		this.templateSourceXml = templateSourceXml;
	}

	public void setFacesConfigXml(String facesConfigXml) {
		this.facesConfigXml = facesConfigXml;
	}

	public void setTaskEntryXml(String taskEntryXml) {
		this.taskEntryXml = taskEntryXml;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public void setTaskLibDir(String taskLibDir) {
		this.taskLibDir = taskLibDir;
	}

	public void setTaskXhtmlDir(String taskXhtmlDir) {
		this.taskXhtmlDir = taskXhtmlDir;
	}

	public void setManagerWebDir(String managerWebDir) {
		this.managerWebDir = managerWebDir;
	}

	public String getJarFile() {
		return jarFile;
	}

	public String getXslFile() {
		return xslFile;
	}

	public String getTemplateSourceXml() {
		return templateSourceXml;
	}

	public String getFacesConfigXml() {
		return facesConfigXml;
	}

	public String getTaskEntryXml() {
		return taskEntryXml;
	}

	public String getUpdate() {
		return update;
	}

	public String getTaskLibDir() {
		return this.taskLibDir;
	}

	public String getTaskXhtmlDir() {
		return this.taskXhtmlDir;
	}

	public String getManagerWebDir() {
		return this.managerWebDir;
	}

	/**
	 * Expanded jar folder, assigned only by validateInputFiles; execute dereferences it, so
	 * validation must succeed first.
	 */
	private File jarFolder;
	private String taskLibDir;
	private String managerWebDir;
	/**
	 * Folder name used both inside the expanded jar and under managerWebDir, and the marker from
	 * which relative web paths are cut.
	 */
	private static final String webappName = "arcgismanager";

	public void execute() {
		if (!(validateInputFiles())) {
			return;
		}

		// The descriptor name is the folder name plus "task.xml", so for foo.jar the expanded
		// folder is foo and the file is foo/footask.xml.
		String taskName = jarFolder.getName();
		this.taskSourceXml = (jarFolder + java.io.File.separator
				+ taskName + "task.xml");

		File file = new File(this.taskSourceXml);
		if (!(file.exists())) {
			logger.log(
					Level.SEVERE,
					"Unable to find " + taskName + "task.xml"
							+ " under directory " + jarFolder
							+ java.io.File.separator);

			return;
		}

		// Both flags start true and are cleared only when the matching path is missing; a missing
		// web app folder or faces config is logged as INFO, not as an error.
		boolean webDirExist = true;
		boolean faceConfigExist = true;
		String zipWebAppDir = jarFolder + java.io.File.separator
				+ webappName;
		File zipWebAppDirFile = new File(zipWebAppDir);
		if (!(zipWebAppDirFile.exists())) {
			webDirExist = false;

			logger.log(Level.INFO, "Unable to find directory " + webappName
					+ " under " + jarFolder + java.io.File.separator);
		}

		this.faceconfigSourceXml = (jarFolder + java.io.File.separator
				+ webappName
				+ java.io.File.separator + "WEB-INF" + java.io.File.separator
				+ XmlEntries.faces_config_xml);
		File faceconfigFile = new File(this.faceconfigSourceXml);
		if (!(faceconfigFile.exists())) {
			faceConfigExist = false;

			logger.log(
					Level.INFO,
					"Unable to find " + XmlEntries.faces_config_xml
							+ " under directory " + zipWebAppDirFile);
		}

		// Built as build/xsl/<taskName> followed by the XmlEntries suffix; a missing template does
		// not stop deployment, it only disables the XSL steps.
		this.templateSourceXml = (jarFolder + java.io.File.separator
				+ build + java.io.File.separator + "xsl"
				+ java.io.File.separator + taskName
				+ XmlEntries.faces_config_xsl);
		File templateFile = new File(this.templateSourceXml);
		if (!(templateFile.exists())) {
			this.templateSourceXmlExists = false;

			logger.log(Level.INFO,
					"Unable to find " + taskName
							+ XmlEntries.faces_config_xsl + " under directory "
							+ jarFolder + java.io.File.separator + build);
		}

		// Basic configuration: neither the web app directory nor the faces config is present
		boolean basicFilesExist = (!(webDirExist)) && (!(faceConfigExist));

		// Only one of the two is present: incomplete advanced configuration
		if ((!(basicFilesExist)) && ((!(webDirExist)) || (!(faceConfigExist)))) {
			// Reached when exactly one of the two is present: web folder without faces config, or
			// the reverse. Execution ends here with nothing deployed and no message beyond the
			// earlier INFO log.
			return;
		}

		// This xsl folder sits directly in the expanded jar, not under build; the search prefers
		// an entry named exactly like the jar folder.
		String xhtmlDir = jarFolder + java.io.File.separator + "xsl";
		File xhtmlDirFile = new File(xhtmlDir);
		String xhtmlFileName = null;
		if (xhtmlDirFile.exists()) {
			File[] fileList = xhtmlDirFile.listFiles();
			int count = 0;
			int len = fileList.length;
			while (count < len) {
				if (fileList[count].getName().equals(jarFolder.getName())) {
					xhtmlFileName = fileList[count].getName();
					break;
				}
				count++;
			}

			// With no exact match the first listed entry is taken, and listFiles gives no
			// guaranteed order; xhtmlFileName stays null when the folder is absent or empty.
			if ((xhtmlFileName == null) && (fileList != null) && (fileList.length > 0)) {
				xhtmlFileName = fileList[0].getName();
			}

		}

		if (basicFilesExist) {
			logger.log(Level.INFO, "Deploying task with basic configuration ");

			// The jar's absolute path becomes the path recorded in the install entry.
			updateBasicConfiguration(new File(this.jarFile).getAbsolutePath(),
					jarFolder.getName(), xhtmlFileName);

			return;
		}

		// webAppFiles is filled by filterWebAppFiles as an output list of source files, while
		// missingFiles receives the matching destination paths in the same order.
		List<File> webAppFiles = new ArrayList();
		List missingFiles = filterWebAppFiles(jarFolder + java.io.File.separator
				+ webappName, this.managerWebDir, webAppFiles);

		updateAdvancedConfiguration(new File(this.jarFile).getAbsolutePath(),
				jarFolder.getName(), xhtmlFileName, missingFiles);

		// Copying runs after the XML updates, so the install record lists the destination files
		// before they exist on disk.
		copy(webAppFiles, this.managerWebDir);
	}

	/**
	 * One TaskEntry is reused, with its source and target reset before each merge, in this order:
	 * task descriptor, optional template stylesheet, faces config, then the install record.
	 */
	public void updateAdvancedConfiguration(String path, String taskName,
			String xhtmlFileName, List<File> missingWebAppFiles) {
		TaskEntry taskEntry = new TaskEntry();
		taskEntry.setSourceXml(this.taskSourceXml);
		taskEntry.setInsertXml(this.tasksXml);

		XmlEntries.insertTaskEntry(taskEntry, taskName, xhtmlFileName,
				"//tasks/task");

		if (this.templateSourceXmlExists) {
			taskEntry.setSourceXml(this.templateSourceXml);
			taskEntry.setInsertXml(this.xslFile);
			XmlEntries.insertXslEntry(taskEntry);
		}

		taskEntry.setSourceXml(this.faceconfigSourceXml);
		taskEntry.setInsertXml(this.facesConfigXml);
		XmlEntries.insertFacesConfigXslEntry(taskEntry,
				"//faces-config/managed-bean");

		TaskInstallEntry taskInstallEntry = getTaskEntry(path, taskName + ".jar");
		taskInstallEntry.setManagerWebAppFiles(missingWebAppFiles);
		XmlEntries.insertTaskEntry(taskInstallEntry, this.taskEntryXml);
	}

	public void updateBasicConfiguration(String path, String taskName,
			String xhtmlFileName) {
		TaskEntry taskEntry = new TaskEntry();
		taskEntry.setSourceXml(this.taskSourceXml);
		taskEntry.setInsertXml(this.tasksXml);
		XmlEntries.insertTaskEntry(taskEntry, taskName, xhtmlFileName,
				"//tasks/task");

		TaskInstallEntry taskInstallEntry = getTaskEntryForBasicConfiguration(path,
				taskName + ".jar");
		XmlEntries.insertTaskEntry(taskInstallEntry, this.taskEntryXml);
	}

	/**
	 * In the basic case both the entry name and the zip file name are set to the jar's absolute
	 * path; no faces config or template details are added.
	 */
	private TaskInstallEntry getTaskEntryForBasicConfiguration(String path,
			String zipFileName) {
		TaskInstallEntry tie = new TaskInstallEntry();
		String taskName = getTaskInfo(this.taskSourceXml);

		tie.setTaskFileName(this.tasksXml);
		tie.setTaskName(taskName);

		tie.setName(path);
		tie.setZipFileName(path);
		return tie;
	}

	/**
	 * Reads the faces config and task descriptor again to fill the install record; zip file name
	 * gets the absolute path and name gets "<task>.jar".
	 */
	private TaskInstallEntry getTaskEntry(String path, String zipFileName) {
		TaskInstallEntry tie = new TaskInstallEntry();

		String taskName = getTaskInfo(this.taskSourceXml);
		Map faceConfigInfo = getFaceConfigInfo(this.faceconfigSourceXml);

		tie.setFaceconfigFileName(this.facesConfigXml);
		tie.setFaceConfigManagedBeanName((String) faceConfigInfo
				.get("//faces-config/managed-bean"));
		tie.setFaceconfigMapEntryKey((String) faceConfigInfo
				.get("//faces-config/managed-bean/map-entries/map-entry/key"));

		tie.setFaceconfigMapEntryKey((String) faceConfigInfo
				.get("//faces-config/managed-bean/map-entries/map-entry/key"));

		tie.setTaskFileName(this.tasksXml);
		tie.setTaskName(taskName);
		if (this.templateSourceXmlExists) {
			String templateName = getTemplateInfo(this.templateSourceXml);
			tie.setTemplateFileName(this.xslFile);
			tie.setTemplateName(templateName);
		}
		tie.setZipFileName(path);
		tie.setName(zipFileName);
		return tie;
	}

	/**
	 * Returns the text of the first child of the first //tasks/task/name element; any failure,
	 * including a missing node, prints the stack trace and yields null.
	 */
	private static String getTaskInfo(String taskXmlPath)	{
		try	{
			Document taskDoc = XmlUtil.readXmlFile(taskXmlPath);
			org.w3c.dom.Node taskNode = XmlUtil.evaluateElementFromDocument(
					"//tasks/task/name", taskDoc);
			return taskNode.getChildNodes().item(0).getNodeValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a map keyed by the XPath strings themselves. Because exceptions are caught here, a
	 * failure after the key lookup leaves a map holding only the key entry, and an early failure
	 * leaves it empty; callers then read null from get.
	 */
	private static Map getFaceConfigInfo(String faceConfigPath) {
		Map faceConfigMap = new HashMap();
		try {
			Document faceConfigDoc = XmlUtil.readXmlFile(faceConfigPath, new FaceConfigEntry.FacesConfigEntityResolver(XmlEntries.pId));
			Element entryElement = XmlUtil
					.evaluateElementFromDocument(
							"//faces-config/managed-bean/map-entries/map-entry/key",
							faceConfigDoc);
			String mapKeyValue = XmlUtil
					.evaluateValue(
							"//faces-config/managed-bean/map-entries/map-entry/key",
							entryElement);
			// A missing key element or a key without a value aborts the lookup before anything is
			// stored.
			if ((entryElement == null)
					|| ((entryElement != null) && (mapKeyValue == null))) {
				throw new Exception(
						"//faces-config/managed-bean/map-entries/map-entry/key cannot be empty or null");
			}

			faceConfigMap.put(
					"//faces-config/managed-bean/map-entries/map-entry/key",
					mapKeyValue);

			NodeList nodeList = XmlUtil.evaluateNodeListFromDocument(
					"//faces-config/managed-bean", faceConfigDoc);

			String managedBeanName = null;
			int count = 0;
			int len = nodeList.getLength();
			// Stops at the first bean whose name is null or differs, ignoring case, from
			// customTaskXHTMLList. For beans [customTaskXHTMLList, myBean] the result is myBean.
			// If every bean has that name, the last one's name remains, and with no beans it stays
			// null.
			while (count < len) {
				managedBeanName = XmlUtil
						.evaluateValue("managed-bean-name",
								(Element) nodeList.item(count));
				if ((managedBeanName == null)
						|| (!(managedBeanName
								.equalsIgnoreCase("customTaskXHTMLList")))) {
					break;
				}
				count++;
			}

			if (managedBeanName == null) {
				throw new Exception(
						"//faces-config/managed-bean cannot be empty or null");
			}

			faceConfigMap.put("//faces-config/managed-bean", managedBeanName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return faceConfigMap;
	}

	/**
	 * Reads the stylesheet with the extra true flag and returns the name attribute of the first
	 * xsl:template under xsl:stylesheet, resolving the xsl prefix through TaskEntry's namespace
	 * context; null on any failure.
	 */
	private static String getTemplateInfo(String templateXslPath) {
		try {
			Document doc = XmlUtil.readXmlFile(templateXslPath, true);
			Element templateElement = XmlUtil.evaluateElementFromDocument(
					"xsl:stylesheet/xsl:template", doc,
					new TaskEntry.XSLNamespaceContext());
			return XmlUtil.evaluateValue("@name", templateElement);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when either folder is missing, leaving webAppFiles untouched. Otherwise it
	 * returns the destination paths of files the manager lacks and adds their sources to
	 * webAppFiles.
	 */
	public static List<File> filterWebAppFiles(String webAppDir, String managerWebDir, List<File> webAppFiles)	{

		File webAppDirectory = new java.io.File(webAppDir);
		if (!(webAppDirectory.exists())) {
			return null;
		}
		File managerWebAppDirectory = new File(managerWebDir);
		if (!(managerWebAppDirectory.exists())) {
			return null;
		}

		List<File> allFiles = new ArrayList<File>();
		getListOfFiles(webAppDirectory, allFiles);

		List missingWebAppFiles = new ArrayList();

		for (File file : allFiles) {
			String filePath = file.getAbsolutePath();
			String relativePath = filePath.substring(filePath
					.indexOf(webappName));

			File filterPath = new File(managerWebDir + java.io.File.separator
					+ relativePath);
			if (!(filterPath.exists())) {
				webAppFiles.add(file);
				missingWebAppFiles.add(filterPath);
			}
		}

		return missingWebAppFiles;
	}

	/**
	 * Recurses depth first into subfolders and collects only regular files, so empty directories
	 * are not listed.
	 */
	private static void getListOfFiles(File rootDir, List<File> filesList) {
		File[] files = rootDir.listFiles();

		for (File file : files) {
			if (file.isDirectory()) {
				getListOfFiles(file, filesList);
			} else if (file.isFile()) {
				filesList.add(file);
			}
		}
	}

	/**
	 * Each file goes to the folder matching its relative directory; a file at
	 * /x/foo/<webappName>/js/a.js lands in todir/<webappName>/js/. One Copy instance is
	 * reconfigured per file with a new Project.
	 */
	public void copy(List<File> filesList, String todir) {
		Copy copy = new Copy();
		for (File file : filesList) {
			try {
				String filePath = file.getAbsolutePath();
				int index = filePath.lastIndexOf(file.getName());

				String dirPath = filePath.substring(filePath
						.indexOf(webappName), index);

				File destDir = new File(todir + java.io.File.separator
						+ dirPath);
				copy.setTodir(destDir);
				copy.setFile(file);
				logger.log(Level.INFO, "Copying file : " + filePath
						+ " to directory " + todir + java.io.File.separator + dirPath);

				// With failOnError off and BuildException caught, a file that fails to copy is
				// skipped and the loop carries on with the rest.
				copy.setFailOnError(false);
				copy.setIncludeEmptyDirs(false);
				copy.setProject(new Project());
				copy.execute();
			} catch (BuildException e) {
			}
		}
	}

	/**
	 * Checks run in order and the first failure logs SEVERE and returns false: jar path non-empty,
	 * has an extension, exists, and its expanded folder exists as a directory; both target XML
	 * paths must be given.
	 */
	public boolean validateInputFiles() {
		logger.log(Level.INFO, "Processing jar file " + this.jarFile);

		if ((this.jarFile == null) || ((this.jarFile != null) && (this.jarFile.equals("")))) {
			logger.log(Level.SEVERE, "Jar file cannot be null or empty ");

			return false;
		}

		int index = this.jarFile.lastIndexOf(".");
		if (index < 0) {
			logger.log(Level.SEVERE, "Unable to get file extension for this jar file "
					+ this.jarFile);

			return false;
		}

		// Strips from the last dot of the whole path, so tasks/foo.jar gives the expanded folder
		// tasks/foo.
		String fileName = this.jarFile.substring(0, index);

		if ((fileName == null) || ((fileName != null) && (fileName.equals("")))) {
			logger.log(Level.SEVERE,
					"Unable to find expanded folder for this jar file "
							+ this.jarFile);

			return false;
		}

		if (!(new File(this.jarFile).exists())) {
			logger.log(Level.SEVERE, "Unable to find jar file " + this.jarFile);

			return false;
		}

		this.jarFolder = new File(fileName);
		if ((!(this.jarFolder.exists())) || (!(this.jarFolder.isDirectory()))) {
			logger.log(Level.SEVERE,
					"Unable to find expanded folder for this zip file "
							+ this.jarFile);

			return false;
		}

		if (this.tasksXml == null) {
			logger.log(Level.SEVERE, "customtasks.xml file path is not specified ");

			return false;
		}

		File tasksXmlFile = new File(this.tasksXml);
		if (!(tasksXmlFile.exists())) {
			try {
				// A missing tasks file is created empty rather than rejected; only an IOException
				// here fails validation.
				tasksXmlFile.createNewFile();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Cannot create " + this.tasksXml, e);

				return false;
			}
		}

		if (this.taskEntryXml == null) {
			logger.log(Level.SEVERE, "taskEntry.xml file path is not specified ");

			return false;
		}

		File taskEntryXmlFile = new File(this.taskEntryXml);
		if (!(taskEntryXmlFile.exists())) {
			try {
				taskEntryXmlFile.createNewFile();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Cannot create " + this.taskEntryXml,
						e);

				return false;
			}
		}

		return true;
	}

	/**
	 * Manual entry point that configures fixed local paths and calls execute directly, outside any
	 * Ant build, so no Project is attached to the task.
	 */
	public static void main(String[] args) {
		DeployADFTask task = new DeployADFTask();

		task.setJarFile("D:/Program Files/ArcGIS/java/manager/config/applications/tasks/deploy/georssadv.jar");
		task.setTasksXml("D:/Program Files/ArcGIS/java/manager/config/applications/customtasks.xml");
		task.setXslFile("D:/Program Files/ArcGIS/java/manager/config/applications/build/xsl/custom-task-faces-config.xsl");

		task.setFacesConfigXml("D:/Program Files/ArcGIS/java/manager/service/tomcat/managerserver/webapps/arcgismanager/WEB-INF/customtasks-faces-config.xml");
		task.setTaskEntryXml("D:/Program Files/ArcGIS/java/manager/config/applications/tasks/build/taskentry.xml");

		task.setManagerWebDir("D:/Program Files/ArcGIS/java/manager/service/tomcat/managerserver/webapps");

		task.execute();
	}

	/**
	 * Maps the prefix "default" to the JSF configuration namespace and every other non-null prefix
	 * to the empty string; reverse lookups throw.
	 */
	private static class FaceConfigNamespaceContext implements
			NamespaceContext {
		public String getNamespaceURI(String prefix) {
			String uri;
			if (prefix == null) {
				throw new NullPointerException("Null prefix");
			}
			if ("default".equals(prefix)) {
				uri = "http://java.sun.com/JSF/Configuration";
			} else
				uri = "";
			return uri;
		}

		public String getPrefix(String namespace) {
			throw new UnsupportedOperationException();
		}

		public Iterator getPrefixes(String namespace) {
			throw new UnsupportedOperationException();
		}
	}
}
