package com.esri.arcgis.manager.anttasks;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;

/**
 * XML file utilities.
 */
public class XmlUtil
{

  private static final Logger logger = Logger.getLogger(XmlUtil.class.getName());
  public static final XPath xpath;
  /*
  * Shared transformer instance created at class load
  */
  private static final Transformer xformer;
  /**
   * Shared builder used to create and parse documents.
   */
  private static final DocumentBuilder builder;

  /**
   * A failure here throws during class initialization. The first use of XmlUtil then fails with
   * ExceptionInInitializerError, and every later use fails with NoClassDefFoundError.
   */
  static
  {
    // The shared XPath has no namespace context, so it cannot resolve prefixes. The overloads
    // taking a NamespaceContext build their own.
    xpath = XPathFactory.newInstance().newXPath();
    try
    {
      xformer = TransformerFactory.newInstance().newTransformer();
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to to create XML transformer.", e);
    }

    try
    {
      // The default factory is not namespace-aware, so documents parsed through this builder carry
      // no namespace URIs.
      builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to to create DocumentBuilder.", e);
    }
  }


/*
 * Methods for creating xml elements/documents
 */

  /**
   * Returns a new (empty) document.
   *
   * @return The document.
   */
  public static Document newDocument()
  {
    try
    {
      return builder.newDocument();
    }
    catch (Exception e)
    {
      throw new RuntimeException("Cannot create new Document.", e);
    }
  }

  /**
   * Factory method for creating an element and appending to the parent.
   *
   * @param name   The name of the element.
   * @param value  The value of the element.
   * @param parent The parent element which this element will be appended to as a
   *               child.
   * @return The element.
   */
  public static Element createElement(String name, String value, Element parent)
  {
    return createElement(name, value, parent, false);
  }

  /**
   * Factory method for creating an element and appending to the parent.
   *
   * @param name         The name of the element.
   * @param value        The value of the element.
   * @param parent       The parent element which this element will be appended to as a
   *                     child.
   * @param skipIfNull   if <code>true</code>, element will not be created if value is
   *                     <code>null</code>.
   * @return The element.
   */
  public static Element createElement(String name, String value,
                                      Element parent,
                                      boolean skipIfNull)
  {
    // This check runs before argument validation, so a null name or parent with a null value and
    // skipIfNull set returns null instead of throwing.
    if (value == null && skipIfNull)
    {
      return null;
    }
    if (name == null || parent == null)
    {
      throw new IllegalArgumentException("Element name / Parent Element is null.");
    }
    // The element is created by the parent's own document, because DOM only lets a node be
    // appended within the document that created it.
    Document d = parent.getOwnerDocument();
    return createElement(d, name, value, parent);
  }

  /**
   * Factory method that creates a root element for a new document.
   *
   * @param document The document to create the element in.
   * @param name     The name of the element.
   * @param value    The value of the element.
   * @return The element.
   */
  public static Element createRootElement(Document document, String name,
                                          String value)
  {
    // With no parent the element is appended to the document itself. A document that already has a
    // root element rejects a second one.
    return createElement(document, name, value, null);
  }

  /**
   * Factory method that creates an element and appends to the root document or
   * to the parent element.
   *
   * @param document The document to create the element in.
   * @param name     The name of the element.
   * @param value    The value of the element.
   * @param parent   The parent element, may be <code>null</code>.
   * @return The element.
   */
  private static Element createElement(Document document, String name,
                                       String value, Element parent)
  {
    if (name == null || document == null)
    {
      throw new IllegalArgumentException("Element name / Document is null.");
    }
    Element e = document.createElement(name);
    // A null value gives an element with no child, while "" adds an empty text node.
    if (value != null)
    {
      e.appendChild(document.createTextNode(value));
    }
    if (parent != null)
    {
      parent.appendChild(e);
    }
    else
    {
      document.appendChild(e);
    }
    return e;
  }
/*
* Methods for getting the content of the xml element/document
*/

  /**
   * Evaluates an xpath expression against the root element.
   *
   * @param expression The xpath expression.
   * @return The value as a string.
   */
  public static String evaluateValue(String expression, Element root)
  {
    // An empty result is returned as null.
    return evaluateValue(expression, root, true);
  }

  /**
   * Evaluates an xpath expression against the root element.
   *
   * @param expression The xpath expression.
   * @param returnNull if <code>true</code>, an empty result is returned as <code>null</code>.
   * @return The value as a string.
   */
  public static String evaluateValue(String expression, Element root,
                                     boolean returnNull)
  {
    try
    {
      // String evaluation of an XPath that matches nothing yields "", so a missing node and an
      // empty node give the same result here.
      String ret = xpath.evaluate(expression, root);
      if (ret == null)
        return null;
      // Only non-empty results are trimmed, and the length check comes before the trim. So a
      // whitespace-only value such as "  " comes back as "" even when returnNull is true, not as
      // null.
      if (ret.length() > 0)
      {
        return ret.trim();
      }
      else
      {
        return returnNull ? null : ret;
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }
  }

  /**
   * Evaluates an xpath expression against the root element.
   *
   * @param expression The xpath expression.
   * @return The node.
   */
  public static Element evaluateElement(String expression, Element root)
  {
    try
    {
      // NODE gives the first match in document order, or null when nothing matches. If the first
      // match is not an element, the cast fails inside the try and is rethrown as
      // RuntimeException.
      return (Element)xpath.
                  evaluate(expression, root, XPathConstants.NODE);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }
  }

  /**
   * Evaluates an xpath expression against the document.
   *
   * @param expression The xpath expression.
   * @return The node.
   */
  public static Element evaluateElementFromDocument(String expression,
                                                    Document doc)
  {
    try
    {
      return (Element)xpath.
                  evaluate(expression, doc, XPathConstants.NODE);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }
  }

  /*
 * Method to handle cases when namespace is used inside the doc
 */

  /**
   * Evaluates an xpath expression against the document.
   *
   * @param expression The xpath expression.
   * @return The node.
   */
  public static Element evaluateElementFromDocument(String expression,
                                                    Document doc, NamespaceContext nctx)
  {
    try
    {
      // We need to handle namespaces in the passed document
      // we need to create a new Xpath object and shipwith a namespace context,
      // as this is the only way to enable use of prexifed elements in Xpath
      XPath newXPath = XPathFactory.newInstance().newXPath();
      // Each call gets a fresh XPath so the shared one never carries a namespace context. Prefixed
      // steps only match nodes that have namespace URIs, such as those from readXmlFile(path,
      // true).
      newXPath.setNamespaceContext(nctx);

      return (Element)newXPath.
                  evaluate(expression, doc, XPathConstants.NODE);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }

  }

  /**
   * Evaluates an xpath expression against the document.
   *
   * @param expression The xpath expression.
   * @param doc        The document to search.
   * @return The node list.
   */
  public static NodeList evaluateNodeListFromDocument(String expression,
                                                      Document doc)
  {
    try
    {
      return (NodeList)xpath.
                  evaluate(expression, doc, XPathConstants.NODESET);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }
  }

  /**
   * Evaluates an xpath expression against the document.
   *
   * @param expression The xpath expression.
   * @return The node list.
   */
  public static NodeList evaluateNodeListFromDocument(String expression,
                                                      Document doc, NamespaceContext nctx)
  {
    try
    {
      // We need to handle namespaces in the passed document
      // we need to create a new Xpath object and shipwith a namespace context,
      // as this is the only way to enable use of prexifed elements in Xpath
      XPath newXPath = XPathFactory.newInstance().newXPath();
      newXPath.setNamespaceContext(nctx);

      return (NodeList)newXPath.
                  evaluate(expression, doc, XPathConstants.NODESET);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }
  }

  /**
   * Evaluates an xpath expression against the element.
   *
   * @param expression The xpath expression.
   * @return The node list.
   */
  public static NodeList evaluateNodeListFromElement(String expression,
                                                     Element ele)
  {
    try
    {
      return (NodeList)xpath.evaluate(expression, ele,
                                      XPathConstants.NODESET);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }
  }

  /*
  * Method to handle cases when namespace is used inside the doc
  */

  /**
   * Evaluates an xpath expression against the element.
   *
   * @param expression The xpath expression.
   * @return The node list.
   */
  public static NodeList evaluateNodeListFromElement(String expression,
                                                     Element ele, NamespaceContext nctx)
  {
    try
    {
      // We need to handle namespaces in the passed document
      // we need to create a new Xpath object and shipwith a namespace context,
      // as this is the only way to enable use of prexifed elements in Xpath
      XPath newXPath = XPathFactory.newInstance().newXPath();
      newXPath.setNamespaceContext(nctx);
      return (NodeList)newXPath.evaluate(expression, ele,
                                         XPathConstants.NODESET);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to evaluate xpath " +
                                 "expression: " + expression, e);
    }
  }

  /**
   * Method to search for specification value inside the XML
   *
   * @param expression xpath expression to get the nodelist for search for element
   *                   with certain name attribute.
   * @param root       to get the nodelist from.
   * @param searchEle  xpath expression evaluated against the element to search for the
   *                   specific value.
   * @param specValue  the value looking to match in the expression.
   */
  public static Element search(String expression, Element root, String searchEle, String specValue)
  {
    NodeList allNodes = evaluateNodeListFromElement(expression, root);
    String val = null;
    // The first match wins. Values are trimmed and compared without case, so " Foo " matches
    // "foo". Empty values come back as null and are skipped, and a null specValue never matches.
    for (int itr = 0; itr < allNodes.getLength(); itr++)
    {
      // Each selected node is cast to Element, so expression must select elements only.
      val = evaluateValue(searchEle, (Element)allNodes.item(itr));
      if (val != null && val.equalsIgnoreCase(specValue))
      {
        return (Element)allNodes.item(itr);
      }
    }
    return null;
  }

  /**
   * Method to search for specification value inside the XML
   *
   * @param expression xpath expression to get the nodelist for search for element
   *                   with certain name attribute.
   * @param doc        to get the nodelist from.
   * @param searchEle  xpath expression evaluated against the element to search for the
   *                   specific value.
   * @param specValue  the value looking to match in the expression.
   */
  public static Element search(String expression, Document doc, String searchEle, String specValue)
  {
    NodeList allNodes = evaluateNodeListFromDocument(expression, doc);
    String val = null;
    for (int itr = 0; itr < allNodes.getLength(); itr++)
    {
      val = evaluateValue(searchEle, (Element)allNodes.item(itr));
      if (val != null && val.equalsIgnoreCase(specValue))
      {
        return (Element)allNodes.item(itr);
      }
    }
    return null;
  }

  /**
   * Method to search for specification value inside the XML
   *
   * @param expression xpath expression to get the nodelist for search for element
   *                   with certain name attribute.
   * @param root       to get the nodelist from.
   * @param searchEle  xpath expression evaluated against the element to search for the
   *                   specific value.
   * @param specValue  the value looking to match in the expression.
   */
  public static Element search(String expression, Element root,
                               String searchEle, String specValue, NamespaceContext nctx)
  {
    // Only the outer expression uses nctx. searchEle is evaluated with the shared XPath, which has
    // no namespace context, so searchEle must not use prefixes.
    NodeList allNodes = evaluateNodeListFromElement(expression, root, nctx);
    String val = null;
    for (int itr = 0; itr < allNodes.getLength(); itr++)
    {
      val = evaluateValue(searchEle, (Element)allNodes.item(itr));
      if (val != null && val.equalsIgnoreCase(specValue))
      {
        return (Element)allNodes.item(itr);
      }
    }
    return null;
  }

/*
 * Methods for writing xml document
 */

  /**
   * Writes an xml document the a xml file.
   *
   * @param document The document to write.
   * @param fileName The file to write.
   * @throws RuntimeException if unable to read document or write document to
   *                          file.
   */
  public static void writeXmlFile(Document document, String fileName)
  {
    OutputStream os = null;
    try
    {
      os = new FileOutputStream(fileName);
      // Output properties are set on a fresh Transformer each call, so they never carry over into
      // another write.
      Transformer xformer = TransformerFactory.newInstance().newTransformer();
      xformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // The key is namespace-qualified, so a transformer that does not know it may ignore it
      // instead of rejecting it. The JDK transformer indents by two spaces.
      xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      xformer.transform(new DOMSource(document), new StreamResult(os));
    }
    catch (Exception e)
    {
      // The file was already created or truncated when the stream opened, so a failed transform
      // leaves an empty or partial file behind.
      throw new RuntimeException("Unable to write to XML file: " + fileName, e);
    }
    finally
    {
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (Exception e)
        {
          // A close failure is only logged, so it cannot replace the returned result or the
          // exception from the try block.
          logger.log(Level.WARNING, "Unable to close file: " + fileName, e);
        }
      }
    }
  }

  /**
   * Writes an xml document to  a byte array.
   *
   * @param document The document to write.
   * @throws RuntimeException if unable to write the document.
   */
  public static byte[] writeXmlFile(Document document)
  {
    ByteArrayOutputStream byteOut = null;
    try
    {
      byteOut = new ByteArrayOutputStream();
      Transformer xformer = TransformerFactory.newInstance().newTransformer();
      xformer.setOutputProperty(OutputKeys.INDENT, "yes");
      xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      xformer.transform(new DOMSource(document), new StreamResult(byteOut));
      // The bytes are copied out before the finally runs. Closing a ByteArrayOutputStream has no
      // effect on its contents.
      return byteOut.toByteArray();
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to write to Stream ", e);
    }
    finally
    {
      if (byteOut != null)
      {
        try
        {
          byteOut.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Writes an xml document the a xml file.
   *
   * @param document The document to write.
   * @param fileName The file to write.
   * @throws RuntimeException if unable to read document or write document to
   *                          file.
   */
  public static void writeXmlFile(Document document, String fileName,
                                  String publicId, String systemId)
  {
    OutputStream os = null;
    try
    {
      os = new FileOutputStream(fileName);
      Transformer xformer = TransformerFactory.newInstance().newTransformer();
      // A DOCTYPE is written only when a system id is set. A public id given alone is not emitted.
      xformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,
                                publicId);
      xformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
                                systemId);
      xformer.setOutputProperty(OutputKeys.INDENT, "yes");
      xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      xformer.transform(new DOMSource(document), new StreamResult(os));
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to write to XML file: " + fileName, e);
    }
    finally
    {
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "Unable to close file: " + fileName, e);
        }
      }
    }
  }

  /**
   * Reads a xml document from a file.
   *
   * @param path The file to read.
   * @throws RuntimeException if unable to read the document from the file.
   */
  public static Document readXmlFile(String path)
  {
    InputStream is = null;
    try
    {
      is = new FileInputStream(path);
      // Parses with the shared builder's defaults: not namespace-aware.
      return builder.parse(is);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to read XML file: " + path, e);
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "Unable to close file: " + path, e);
        }
      }
    }
  }

  public static Document readXmlFile(String path, boolean namespaceFlag)
  {
    InputStream is = null;
    try
    {
      is = new FileInputStream(path);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(false);
      // Pass true when the document will be queried through the NamespaceContext overloads.
      factory.setNamespaceAware(namespaceFlag);
      DocumentBuilder tempBuilder = factory.newDocumentBuilder();
      return tempBuilder.parse(is);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to read XML file: " + path, e);
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "Unable to close file: " + path, e);
        }
      }
    }
  }

  /**
   * Reads a xml document from a file.
   *
   * @param path     The file to read.
   * @param resolver The entity resolver used while parsing.
   * @throws RuntimeException if unable to read the document from the file.
   */
  public static Document readXmlFile(String path, EntityResolver resolver)
  {
    InputStream is = null;
    try
    {
      is = new FileInputStream(path);
      // This factory is not namespace-aware.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(false);
      DocumentBuilder tempBuilder = factory.newDocumentBuilder();
      // The resolver decides how DTDs and external entities referenced by the file are located.
      tempBuilder.setEntityResolver(resolver);
      return tempBuilder.parse(is);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to read XML file: " + path, e);
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "Unable to close file: " + path, e);
        }
      }
    }
  }

  /**
   * Reads a xml document from a classpath resource.
   *
   * @param resName Resource file to read.
   * @throws RuntimeException if unable to read the document from the resource.
   */
  public static Document readXmlFileFromWebapp(String resName)
  {
    // A missing resource gives a null stream. parse then throws IllegalArgumentException, which
    // surfaces as the RuntimeException below.
    InputStream is = Thread.currentThread().getContextClassLoader().
                getResourceAsStream(resName);
    try
    {
      return builder.parse(is);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to read XML file from web " +
                                 "application: " + resName, e);
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "Unable to close file: " + resName, e);
        }
      }
    }
  }
}
