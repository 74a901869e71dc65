/*
 * Merges task, XSL template and faces-config fragments from a source XML file into a target file,
 * removes them again by key, and keeps a registry file of installed task zip entries. Each insert
 * method selects source nodes by XPath and looks for a target element with the same key. If it
 * finds one, it removes it, then appends a deep import of the source node, so re-running an insert
 * replaces entries rather than duplicating them. Remove methods drop the first node whose key
 * matches ignoring case, together with its newline text neighbours, then rewrite the file. Every
 * public method catches its own exceptions, so callers see failures only in the log or a stack
 * trace.
 */
package com.esri.arcgis.manager.anttasks;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlEntries {
	private static Logger logger = Logger.getLogger(XmlEntries.class.getName());
	public static final String FACECONFIG_MANAGEBEAN_KEY_XPATH = "//faces-config/managed-bean/managed-bean-name";
	public static final String FACECONFIG_MANAGEBEAN_XPATH = "//faces-config/managed-bean";
	public static final String FACECONFIG_MANAGEBEAN_KEY_PARENT_XPATH = "//faces-config";

	public static final String FACECONFIG_MANAGEBEAN_MAPENTRY_KEY_XPATH = "//faces-config/managed-bean/map-entries/map-entry/key";
	public static final String FACECONFIG_MANAGEBEAN_MAPENTRY_XPATH = "//faces-config/managed-bean/map-entries/map-entry";
	public static final String FACECONFIG_MANAGEBEAN_MAPENTRY_PARENT_XPATH = "//faces-config/managed-bean/map-entries";
	public static final String FACECONFIG_MANAGEBEAN_MAPENTRY_KEY_PARENT_XPATH = "//faces-config/managed-bean/managed-bean-name";
	public static final String TASK_ZIPFILE_TAG = "taskentry";

	/**
	 * Paths into the task registry file; zipfileXpath and taskEntries are the ones read here, and
	 * each taskentry is keyed by its filename attribute.
	 */
	public static String zipfileXpath = "//taskentries/taskentry";
	public static String faceConfigXpath = "//taskentries/taskentry/faces-config";
	public static String taskXpath = "//taskentries/taskentry/task";
	public static String templateXpath = "//taskentries/taskentry/template";

	public static String taskEntries = "//taskentries";
	public static String zipfileNameXpath = "//TaskEntries/taskentry/@name";

	public static final String webappName = "arcgismanager";
	public static final String faces_config_xml = "customtasks-faces-config.xml";
	public static final String faces_config_xsl = "-faces-config.xsl";

	/**
	 * Copies each node that xpath selects in the source file into the target's first tasks
	 * element, keyed by the text of its name child. A task already present under that name is
	 * removed first, so each name ends up once, with the source version appended last. When
	 * non-null, dependentDir and dependentXslKeyFile are added as child elements of the imported
	 * copy only. The source document is never written. The target is saved only if at least one
	 * node was merged.
	 */
	public static void insertTaskEntry(TaskEntry entry, String dependentDir, String dependentXslKeyFile, String xpath) {
		try {
			String keyName;
			String keyElementToAppend;
			String keyElementToAppendParent;
			String keyValue;
			boolean needToWriteFile = false;

			NodeList sourceNodeList;
			Element element;
			Document referenceDocument;
			String sourceXml = entry.getSourceXml();
			sourceNodeList = XmlUtil.evaluateNodeListFromDocument(xpath, XmlUtil.readXmlFile(sourceXml));
			String referenceXmlFile = entry.getInsertXml();
			String saveXml = referenceXmlFile;
			Element searchInElement;
			referenceDocument = XmlUtil.readXmlFile(referenceXmlFile);
			element = XmlUtil.evaluateElementFromDocument("//tasks", referenceDocument);
			searchInElement = element;
			keyName = "name";
			keyElementToAppend = "task";
			keyElementToAppendParent = "tasks";

			logger.info("Updating xml file " + referenceXmlFile);
			// Example: source tasks A and B, target already holding A: the old A is removed and
			// the new A is appended, then B is appended, leaving A and B at the end of tasks.
			for (int k = 0; k < sourceNodeList.getLength(); k++) {
				keyValue = XmlUtil.evaluateValue(keyName, (Element) sourceNodeList.item(k));
				Element searchedElement = XmlUtil.search("//" + keyElementToAppendParent + "/" + keyElementToAppend,
						searchInElement, keyName, keyValue);
				if (searchedElement != null) {
					logger.info("Element : " + keyValue + " already exists. Updating the existing node ");
					searchInElement.removeChild(searchedElement);
				} else {
					logger.info("Adding new node " + keyValue);
				}
				// Deep importNode gives a copy owned by the target document; a DOM node from
				// another document cannot be appended directly.
				Node node = referenceDocument.importNode(sourceNodeList.item(k), true);
				if (dependentDir != null) {
					XmlUtil.createElement("dependent-dir", dependentDir, (Element) node);
				}
				if (dependentXslKeyFile != null) {
					XmlUtil.createElement("dependent-xsl-key-file", dependentXslKeyFile,
									(Element) node);
				}
				searchInElement.appendChild(node);
				needToWriteFile = true;
			}

			// With an empty source list nothing is written, leaving the target file untouched.
			if (needToWriteFile) {
				XmlUtil.writeXmlFile(referenceDocument, saveXml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same replace-then-append merge as insertTaskEntry, but for stylesheets. Each top-level
	 * xsl:template of the source is matched against the target stylesheet's templates by its name
	 * attribute. The xsl prefix in every path is resolved through TaskEntry.XSLNamespaceContext,
	 * and both files are read with the true flag so those prefixed queries apply.
	 */
	public static void insertXslEntry(TaskEntry entry) {
		try {
			String sourceXml = entry.getSourceXml();
			NodeList sourceNodeList = XmlUtil.evaluateNodeListFromDocument("xsl:stylesheet/xsl:template",
							XmlUtil.readXmlFile(sourceXml, true), new TaskEntry.XSLNamespaceContext());
			String referenceXmlFile = entry.getInsertXml();
			// if insert into xsl file.
			String saveXml = referenceXmlFile;
			Document referenceDocument = XmlUtil.readXmlFile(referenceXmlFile, true);
			Element element = XmlUtil.evaluateElementFromDocument("xsl:stylesheet", referenceDocument, new TaskEntry.XSLNamespaceContext());
			Element searchInElement = element;
			String keyName = "@name";
			String keyElementToAppend = "xsl:template";
			boolean needToWriteFile = false;
			logger.info("Updating xsl file " + sourceXml);
			for (int k = 0; k < sourceNodeList.getLength(); k++) {
				String keyValue = XmlUtil.evaluateValue(keyName, (Element) sourceNodeList.item(k));
				Element searchedElement = XmlUtil.search(keyElementToAppend, searchInElement, keyName, keyValue,
								new TaskEntry.XSLNamespaceContext());
				if (searchedElement != null) {
					logger.info("Element : " + keyValue + " already exists. Updating the existing node ");
					searchInElement.removeChild(searchedElement);
				} else {
					logger.info("Adding new node " + keyValue);
				}
				Node node = referenceDocument.importNode(sourceNodeList.item(k), true);
				searchInElement.appendChild(node);
				needToWriteFile = true;
			}
			if (needToWriteFile) {
				XmlUtil.writeXmlFile(referenceDocument, saveXml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges a faces-config source into the target in two passes: first map entries, then whole
	 * managed beans under faces-config. Both files are parsed through a FacesConfigEntityResolver
	 * built from pId. The result is written with the DTD identifiers pId and sId. The
	 * customTaskXHTMLList bean in the target is left as it is.
	 */
	public static void insertFacesConfigXslEntry(TaskEntry entry, String xpath) {
		try {
			String sourceXml = entry.getSourceXml();
			Document sourceDocument = XmlUtil.readXmlFile(sourceXml, new FaceConfigEntry.FacesConfigEntityResolver(pId));
			NodeList mapEntriesList = XmlUtil.evaluateNodeListFromDocument(FACECONFIG_MANAGEBEAN_MAPENTRY_XPATH, sourceDocument);
			String referenceXmlFile = entry.getInsertXml();
			String saveXml = referenceXmlFile;
			Document referenceDocument = XmlUtil.readXmlFile(referenceXmlFile, new FaceConfigEntry.FacesConfigEntityResolver(pId));
			Element element = XmlUtil.evaluateElementFromDocument(FACECONFIG_MANAGEBEAN_MAPENTRY_PARENT_XPATH, referenceDocument);
			// Without a map-entries element in the target, single map entries have nowhere to go,
			// so the first pass falls back to importing each whole managed bean into faces-config.
			boolean mapEntriesElementExists = true;
			if (element == null) {
				mapEntriesElementExists = false;
				element = XmlUtil.evaluateElementFromDocument(FACECONFIG_MANAGEBEAN_KEY_PARENT_XPATH, referenceDocument);
			}
			Element searchInElement = element;
			String keyName = "key";
			boolean needToWriteFile = false;
			String keyValue = null;

			logger.info("Updating xml file " + sourceXml);
			for (int k = 0; k < mapEntriesList.getLength(); k++) {
				Node node;
				if (!mapEntriesElementExists) {
					// No map-entries element yet: copy the whole managed bean, once for all its map
					// entries.
					if (k > 0 && mapEntriesList.item(k - 1).getParentNode() == mapEntriesList.item(k).getParentNode()) {
						continue;
					}
					// The parent of map-entry is map-entries; its parent is the managed-bean that
					// gets copied.
					node = referenceDocument.importNode(mapEntriesList.item(k).getParentNode().getParentNode(), true);
				} else {
					// An existing map entry with the same key text is removed before the source
					// copy is appended to the target's first map-entries element.
					keyValue = XmlUtil.evaluateValue(keyName, (Element) mapEntriesList.item(k));

					Element searchedElement = XmlUtil.search(FACECONFIG_MANAGEBEAN_MAPENTRY_XPATH, searchInElement, keyName, keyValue);
					if (searchedElement != null) {
						logger.info("Element : " + keyValue + " already exists. Updating the existing node ");
						searchInElement.removeChild(searchedElement);
					} else {
						logger.info("Adding new node " + keyValue);
					}
					node = referenceDocument.importNode(mapEntriesList.item(k), true);
				}

				searchInElement.appendChild(node);
				needToWriteFile = true;

			}

			// The second pass runs whether or not the first pass fell back to whole beans, and it
			// matches beans by managed-bean-name under the root faces-config.
			NodeList managedBeanNodeList = XmlUtil.evaluateNodeListFromDocument(FACECONFIG_MANAGEBEAN_XPATH, sourceDocument);
			searchInElement = XmlUtil.evaluateElementFromDocument("//faces-config", referenceDocument);
			for (int k = 0; k < managedBeanNodeList.getLength(); k++) {
				keyValue = XmlUtil.evaluateValue("managed-bean-name", (Element) managedBeanNodeList.item(k));
				// The customTaskXHTMLList bean is never overwritten.
				if(keyValue != null) {
					if(keyValue.equalsIgnoreCase("customTaskXHTMLList")) {
						continue;
					}
				}
				Element searchedElement = XmlUtil.search(FACECONFIG_MANAGEBEAN_XPATH, searchInElement, "managed-bean-name", keyValue);
				if (searchedElement != null) {
					logger.info("Element : " + keyValue + " already exists. Updating the existing node ");
					searchInElement.removeChild(searchedElement);
				} else {
					logger.info("Adding new node " + keyValue);
				}
				Node referenceNode = referenceDocument.importNode(managedBeanNodeList.item(k), true);

				searchInElement.appendChild(referenceNode);
				needToWriteFile = true;
			}

			if (needToWriteFile) {
				XmlUtil.writeXmlFile(referenceDocument, saveXml, pId, sId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether the registry file at xmlPath holds a taskentry whose filename attribute
	 * equals name, using the same lookup that insertTaskEntry(TaskInstallEntry) uses to replace
	 * entries. An unreadable file or a failed search is logged at SEVERE and reported as false.
	 */
	public static boolean hasTaskEntry(String name, String xmlPath) {
		try {
			Document document = XmlUtil.readXmlFile(xmlPath);
			Element element = XmlUtil.search(zipfileXpath, document, "@filename", name);
			if (element == null) {
				return false;
			}

			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
		return false;
	}

	/**
	 * Writes one taskentry per zip file into the registry's taskentries element and replaces any
	 * entry with the same filename. The children are added in this order: an optional faces-config
	 * with its map key and bean name, an optional template, the task with its name, then
	 * managerwebfiles when files are listed.
	 */
	public static void insertTaskEntry(TaskInstallEntry entry, String xmlPath) {
		try {
			Document document = XmlUtil.readXmlFile(xmlPath);
			Node searchInElement = XmlUtil.evaluateElementFromDocument(XmlEntries.taskEntries, document);
			String keyValue = entry.getZipFileName();

			Element searchedElement = XmlUtil.search(XmlEntries.zipfileXpath, document, "@filename", keyValue);
			if (searchedElement != null) {
				logger.info("Element : " + keyValue + " already exists. Updating the existing node ");
				searchInElement.removeChild(searchedElement);
			} else {
				logger.info("Adding new node " + keyValue);
			}
			// The element is rebuilt from entry on each call, so nothing from a replaced entry is
			// carried over.
			Element newElement = document.createElement(XmlEntries.TASK_ZIPFILE_TAG);
			Element taskElement = document.createElement("task");
			// The faces-config child is added only when a map key is set; the bean name is then
			// copied alongside it as given.
			if (entry.getFaceconfigMapEntryKey() != null) {
				Element facesConfigEntry = document.createElement("faces-config");
				newElement.appendChild(facesConfigEntry);
				facesConfigEntry.setAttribute("mapentrykey", entry.getFaceconfigMapEntryKey());
				facesConfigEntry.setAttribute("managedbeanname", entry.getFaceConfigManagedBeanName());
			}
			if (entry.getTemplateName() != null) {
				Element templateElement = document.createElement("template");
				templateElement.setAttribute("templatename", entry.getTemplateName());
				newElement.appendChild(templateElement);

			}
			newElement.appendChild(taskElement);
			newElement.setAttribute("filename", entry.getZipFileName());
			taskElement.setAttribute("taskname", entry.getTaskName());
			if (entry.getManagerWebAppFiles() != null && entry.getManagerWebAppFiles().size() > 0) {
				Element webFilesElement = document.createElement("managerwebfiles");
				// Each file becomes a file child holding its absolute path, which does not depend
				// on the working directory.
				for (File file : entry.getManagerWebAppFiles()) {
					XmlUtil.createElement("file", file.getAbsolutePath(), webFilesElement);
				}
				newElement.appendChild(webFilesElement);

			}

			searchInElement.appendChild(newElement);
			// The registry is rewritten on every call that gets this far, even when the entry was
			// unchanged.
			XmlUtil.writeXmlFile(document, xmlPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final static String doctype = "-//Sun Microsystems, Inc.//DTD JavaServer Faces Config 1.1//EN\" \"http://java.sun.com/dtd/web-facesconfig_1_1.dtd";
	/**
	 * pId and sId are the public and system identifiers of the faces-config DTD. pId keys the
	 * entity resolver when reading, and both are passed to writeXmlFile whenever a faces-config
	 * file is saved.
	 */
	final static String pId = "-//Sun Microsystems, Inc.//DTD JavaServer Faces Config 1.1//EN";
	final static String sId = "http://java.sun.com/dtd/web-facesconfig_1_1.dtd";

	/**
	 * Deletes from a faces-config file the first map-entry whose key text equals entry.mapKeyValue
	 * and the first managed bean whose managed-bean-name equals entry.manageBeanKeyValue, both
	 * compared ignoring case. The two searches are independent, so either, both or neither may
	 * match.
	 */
	public static void remove(FaceConfigEntry entry) {
		try {
			String sourceXml = entry.getSourceXml();
			Document document = XmlUtil.readXmlFile(sourceXml, new FaceConfigEntry.FacesConfigEntityResolver(pId));
			NodeList facesConfigList = XmlUtil.evaluateNodeListFromDocument(XmlEntries.FACECONFIG_MANAGEBEAN_MAPENTRY_XPATH, document);
			for (int i = 0; i < facesConfigList.getLength(); i++) {
				String keyValue = XmlUtil.evaluateValue("key", (Element) facesConfigList.item(i));
				if (keyValue != null) {
					if (keyValue.equalsIgnoreCase(entry.mapKeyValue)) {
						try {
							// Removing the newline-led whitespace node on each side keeps the
							// saved file from gaining a blank line where the element was. When
							// there is no sibling, getNodeType throws a NullPointerException; the
							// empty catch swallows it so the element itself is still removed.
							Node rm = facesConfigList.item(i).getPreviousSibling();
							if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
								rm.getParentNode().removeChild(rm);
							}
						} catch (Exception ignore) {
						}

						try {

							Node rm = facesConfigList.item(i).getNextSibling();
							if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
								rm.getParentNode().removeChild(rm);
							}
						} catch (Exception ignore) {
						}

						logger.log(Level.INFO, "Removing Map key " + entry.mapKeyValue + " from " + sourceXml);
						// The loop breaks after the first match, so later entries with the same
						// key stay in the file.
						facesConfigList.item(i).getParentNode().removeChild(facesConfigList.item(i));
						break;
					}
				}
			}
			// Managed beans are queried after the map-entry removal, from the already edited
			// document.
			NodeList managedBeanList = XmlUtil.evaluateNodeListFromDocument(FACECONFIG_MANAGEBEAN_XPATH, document);
			for (int i = 0; i < managedBeanList.getLength(); i++) {
				String keyValue = XmlUtil.evaluateValue("managed-bean-name", (Element) managedBeanList.item(i));
				if (keyValue != null) {
					if (keyValue.equalsIgnoreCase(entry.manageBeanKeyValue)) {
						try {
							Node rm = managedBeanList.item(i).getPreviousSibling();
							if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
								rm.getParentNode().removeChild(rm);
							}
						} catch (Exception ignore) {
						}

						try {
							Node rm = managedBeanList.item(i).getNextSibling();
							if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
								rm.getParentNode().removeChild(rm);
							}
						} catch (Exception ignore) {
						}

						logger.log(Level.INFO, "Removing Managed bean key " + entry.manageBeanKeyValue + " from " + sourceXml);
						managedBeanList.item(i).getParentNode().removeChild(managedBeanList.item(i));
						break;
					}
				}
			}

			// The file is rewritten even when neither key matched.
			XmlUtil.writeXmlFile(document, sourceXml, pId, sId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes from the source file the first node selected by xpath whose name child matches
	 * entry.getKeyValue() ignoring case, along with its newline text neighbours. The file is saved
	 * only when a match was found. Example: the key Buffer matches a node whose name is buffer.
	 */
	public static void remove(TaskEntry entry, String xpath) {
		try {
			String keyValue;
			boolean needToWriteFile = false;

			Document sourceDocument;
			NodeList sourceNodeList;
			String sourceXml = entry.getSourceXml();

			sourceDocument = XmlUtil.readXmlFile(sourceXml);
			sourceNodeList = XmlUtil.evaluateNodeListFromDocument(xpath, sourceDocument);
			for (int i = 0; i < sourceNodeList.getLength(); i++) {
				keyValue = XmlUtil.evaluateValue("name", (Element) sourceNodeList.item(i));
				if (keyValue != null) {
					if (keyValue.equalsIgnoreCase(entry.getKeyValue())) {
						needToWriteFile = true;
						try {
							Node rm = sourceNodeList.item(i).getPreviousSibling();
							if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
								rm.getParentNode().removeChild(rm);
							}
						} catch (Exception ignore) {
						}

						try {
							Node rm = sourceNodeList.item(i).getNextSibling();
							if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
								rm.getParentNode().removeChild(rm);
							}
						} catch (Exception ignore) {
						}

						logger.log(Level.INFO, "Removing key " + entry.getKeyValue() + " from " + sourceXml);
						sourceNodeList.item(i).getParentNode().removeChild(sourceNodeList.item(i));
						break;
					}
				}
			}
			if (needToWriteFile) {
				XmlUtil.writeXmlFile(sourceDocument, sourceXml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * XSL counterpart of remove(TaskEntry): nodes are selected through the XSL namespace context
	 * and matched on their name attribute instead of a name child. The file is saved only on a
	 * match, and only the first matching template is removed.
	 */
	public static void removeXslEntry(TaskEntry entry, String xpath) {
		try {
			String sourceXml = entry.getSourceXml();
			Document sourceDocument = XmlUtil.readXmlFile(sourceXml, true);
			NodeList sourceNodeList = XmlUtil.evaluateNodeListFromDocument(xpath, sourceDocument, new TaskEntry.XSLNamespaceContext());

			boolean needToWriteFile = false;

			for (int i = 0; i < sourceNodeList.getLength(); i++) {
				String keyValue = XmlUtil.evaluateValue("@name", (Element) sourceNodeList.item(i));

				if (keyValue != null && keyValue.equalsIgnoreCase(entry.getKeyValue())) {
					needToWriteFile = true;
					try {
						Node rm = sourceNodeList.item(i).getPreviousSibling();
						if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
							rm.getParentNode().removeChild(rm);
						}
					} catch (Exception ignore) {
					}
					try {
						Node rm = sourceNodeList.item(i).getNextSibling();
						if (rm.getNodeType() == Node.TEXT_NODE && rm.getNodeValue().startsWith("\n")) {
							rm.getParentNode().removeChild(rm);
						}
					} catch (Exception ignore) {
					}
					logger.log(Level.INFO, "Removing key " + entry.getKeyValue() + " from " + sourceXml);
					sourceNodeList.item(i).getParentNode().removeChild(sourceNodeList.item(i));
					break;
				}
			}

			if (needToWriteFile) {
				XmlUtil.writeXmlFile(sourceDocument, sourceXml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
