/*
 * Holds the paths and key values for merging one task's faces-config file, and supplies two
 * parsing helpers for such files. FacesConfigEntityResolver lets a parser avoid fetching one DTD,
 * chosen by public id; DeployADFTask.getFaceConfigInfo builds it with XmlEntries.pId.
 * FaceConfigNamespaceContext maps a single prefix for XPath over the faces-config namespace.
 */
package com.esri.arcgis.manager.anttasks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FaceConfigEntry	{
	String sourceXml = null;
	String insertXml = null;

	String mapKeyValue = null;
	String manageBeanKeyValue = null;
	private String jarfileValue;
	private String xhtmlFileValue;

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

	public void setMapKeyValue(String mapKeyValue) {
		this.mapKeyValue = mapKeyValue;
	}

	public String getMapKeyValue() {
		return this.mapKeyValue;
	}

	public void setManageBeanKeyValue(String manageBeanKeyValue) {
		this.manageBeanKeyValue = manageBeanKeyValue;
	}

	public void setJarfileValue(String jarfileValue) {
		this.jarfileValue = jarfileValue;
	}

	public void setXhtmlFileValue(String xhtmlFileValue) {
		this.xhtmlFileValue = xhtmlFileValue;
	}

	public String getManageBeanKeyValue() {
		return this.manageBeanKeyValue;
	}

	public String getJarfileValue() {
		return this.jarfileValue;
	}

	public String getXhtmlFileValue() {
		return this.xhtmlFileValue;
	}

	/**
	 * The public id to stub out is fixed when the resolver is constructed.
	 */
	public static class FacesConfigEntityResolver implements EntityResolver {
		String pId;

		public FacesConfigEntityResolver(String pId) {
			this.pId = pId;
		}

		// Replaces the DTD with the given public id by an empty document
		public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
			// The match ignores case. Any other entity returns null, which tells the parser to
			// fall back to its default resolution. The stub holds only an XML declaration, so the
			// replaced DTD contributes no declarations.
			if (publicId.equalsIgnoreCase(this.pId)) {
				String s = "<?xml version='1.0' encoding='UTF-8'?>";
				InputStream dtdStream = new ByteArrayInputStream(s.getBytes());
				InputSource src = new InputSource(dtdStream);
				return src;
			}
			return null;
		}
	}

	/**
	 * Maps the prefix default to the JSF configuration namespace and every other prefix to the
	 * empty namespace; a null prefix throws and reverse lookups are unsupported.
	 */
	public static class FaceConfigNamespaceContext implements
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
