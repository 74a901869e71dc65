/*
 * Carries the source file and target file of one merge step, which DeployADFTask resets between
 * XmlEntries calls, together with the XPath strings that locate task and stylesheet entries.
 * XSLNamespaceContext binds the prefix xsl to the XSLT namespace so paths such as
 * xsl:stylesheet/xsl:template can be evaluated. Every other prefix maps to the empty namespace, a
 * null prefix throws, and reverse lookups are unsupported.
 */
package com.esri.arcgis.manager.anttasks;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class TaskEntry {
	public static final String TASK_KEY_XPATH = "//tasks/task/name";
	public static final String TASK_XPATH = "//tasks/task";
	public static final String TASK_KEY_PARENT_XPATH = "//tasks";
	public static final String FACECONFIG_XSL_KEY_XPATH = "xsl:stylesheet/xsl:template";

	public static final String FACECONFIG_XSL_KEY_PARENT_XPATH = "xsl:stylesheet";

	/**
	 * sourceXml is the file read from the task folder, and insertXml is the shared file it is
	 * merged into.
	 */
	String sourceXml = null;
	String insertXml = null;

	String keyValue = null;

	public void setSourceXml(String sourceXml) {
		this.sourceXml = sourceXml;
	}

	public String getSourceXml() {
		return this.sourceXml;
	}

	public void setInsertXml(String insertXml) {
		this.insertXml = insertXml;
	}

	public String getInsertXml() {
		return this.insertXml;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getKeyValue() {
		return this.keyValue;
	}

	public static class XSLNamespaceContext implements NamespaceContext {
		public String getNamespaceURI(String prefix) {
			String uri;
			if (prefix == null) {
				throw new NullPointerException("Null prefix");
			}
			if ("xsl".equals(prefix)) {
				uri = "http://www.w3.org/1999/XSL/Transform";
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
