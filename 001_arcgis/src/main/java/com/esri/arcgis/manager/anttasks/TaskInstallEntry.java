/*
 * Records one task deployment, built by DeployADFTask and handed with the task-entry file path to
 * XmlEntries.insertTaskEntry. A basic deployment fills only the task file, task name, name and zip
 * file name. An advanced one also fills the faces-config fields, the template fields when the
 * template stylesheet exists, and the list of web-app files it added.
 */
package com.esri.arcgis.manager.anttasks;

import java.io.File;
import java.util.List;

public class TaskInstallEntry	{
	/**
	 * Holds the absolute path of the deployed jar in both deployment modes.
	 */
	private String zipFileName = null;
	private String faceconfigFileName = null;
	/**
	 * Value of the first map-entry key in the task's faces config, or null if that file could not
	 * be read.
	 */
	private String faceconfigMapEntryKey = null;
	/**
	 * Name of the first managed bean not named customTaskXHTMLList, as chosen by
	 * DeployADFTask.getFaceConfigInfo.
	 */
	private String faceConfigManagedBeanName = null;
	private String taskFileName = null;
	private String taskName = null;
	private String templateFileName = null;
	private String templateName = null;
	private String taskXhtmlFile;
	private String managerTaskJar;
	/**
	 * The jar file name, such as foo.jar, for advanced deployments, but the absolute jar path for
	 * basic ones.
	 */
	private String name;
	/**
	 * Destination paths under the manager web directory that did not exist before copying; null
	 * when a web-app directory was missing, and unset for basic deployments.
	 */
	private List<File> managerWebAppFiles;

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public String getZipFileName() {
		return this.zipFileName;
	}

	public void setFaceconfigFileName(String faceconfigFileName) {
		this.faceconfigFileName = faceconfigFileName;
	}

	public String getFaceconfigFileName() {
		return this.faceconfigFileName;
	}

	public void setFaceconfigMapEntryKey(String faceconfigMapEntryKey) {
		this.faceconfigMapEntryKey = faceconfigMapEntryKey;
	}

	public String getFaceconfigMapEntryKey() {
		return this.faceconfigMapEntryKey;
	}

	public void setFaceConfigManagedBeanName(String faceConfigManagedBeanName) {
		this.faceConfigManagedBeanName = faceConfigManagedBeanName;
	}

	public String getFaceConfigManagedBeanName() {
		return this.faceConfigManagedBeanName;
	}

	public void setTaskFileName(String taskFileName) {
		this.taskFileName = taskFileName;
	}

	public String getTaskFileName() {
		return this.taskFileName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return this.taskName;
	}

	public void setTemplateFileName(String templateFileName) {
		this.templateFileName = templateFileName;
	}

	public String getTemplateFileName() {
		return this.templateFileName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setTaskXhtmlFile(String taskXhtmlFile) {
		this.taskXhtmlFile = taskXhtmlFile;
	}

	public void setManagerTaskJar(String managerTaskJar) {
		this.managerTaskJar = managerTaskJar;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setManagerWebAppFiles(List<File> managerWebAppFiles) {
		this.managerWebAppFiles = managerWebAppFiles;
	}

	public String getTemplateName() {
		return this.templateName;
	}

	public String getTaskXhtmlFile() {
		return this.taskXhtmlFile;
	}

	public String getManagerTaskJar() {
		return this.managerTaskJar;
	}

	public String getName() {
		return this.name;
	}

	public List<File> getManagerWebAppFiles() {
		return this.managerWebAppFiles;
	}
}
