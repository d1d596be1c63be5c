/*
 * Edits Spring XML configuration files in place through the DOM. Each public method parses the
 * file behind a BeanDefinition's resource and appends new elements under the first beans element
 * or a converter's populators list. These are a bean, an interceptor mapping bean, a populator
 * ref, or an alias plus a child bean. The whole document is then serialized back to that file,
 * with indentation coming from newline-and-tab text nodes inserted before each new element.
 * Failures in parsing, lookup or writing are wrapped in PluginException, and the single instance
 * is created lazily by the synchronized getInstance.
 */
package com.epam.yplugin.core;

import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.exceptions.PluginException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class SpringXmlEditor {

  /**
   * Appended to the bean's id or name to form the mapping bean's id, e.g. myInterceptor becomes
   * myInterceptorMapping.
   */
  private static final String SUFFIX = "Mapping";
  private static final String INTERCEPTOR_MAPPING_CLASS = "de.hybris.platform.servicelayer.interceptor.impl.InterceptorMapping";
  /**
   * String.format fills the %s with the converter's id, selecting the list inside that bean's
   * populators property.
   */
  private static final String POPULATOR_XPATH_BY_ID = "//bean[@id='%s']/property[@name='populators']/list";
  private static final String POPULATOR_XPATH_BY_NAME = "//bean[@name='%s']/property[@name='populators']/list";
  private static final String BEANS_XPATH = "//beans";
  private static final String ENCODING = "UTF-8";
  private static final String YES = "yes";
  private static final String TAB = "\t";
  /**
   * Each indent is a newline followed by as many tabs as its number, so INDENT_2 places an element
   * at nesting depth two.
   */
  private static final String INDENT_4 = "\n\t\t\t\t";
  private static final String INDENT_3 = "\n\t\t\t";
  private static final String INDENT_1 = "\n\t";
  private static final String INDENT_2 = "\n\t\t";
  private static SpringXmlEditor instance;

  private SpringXmlEditor() {
  }

  public static synchronized SpringXmlEditor getInstance() {
    if (instance == null) {
      instance = new SpringXmlEditor();
    }
    return instance;
  }

  /**
   * The new bean gets only id and class attributes, taken from the definition, and is added as the
   * last child of the beans element.
   */
  public void registerBean(final BeanDefinition bean) {
    try {
      final Document doc = parseDocument(bean.getResource());

      appendBeanWithIdAndClass(bean, doc);

      writeDocument(getConfigFile(bean), doc);
    }
    catch (final Exception e) {
      throw new PluginException("Unable to insert bean definition into *-spring.xml", e);
    }
  }

  /**
   * Appends &lt;bean id="&lt;beanIdOrName>Mapping" class="de.hybris.platform.servicelayer.interceptor.impl.InterceptorMapping">
   */

  public void addInterceptorMappingBean(final BeanDefinition bean) {
    try {
      final Document doc = parseDocument(bean.getResource());

      // If the file has no beans element this node is null, the append throws, and the caller sees
      // PluginException.
      final Node node = getBeansNode(doc);

      appendInterceptorMappingBean(bean, doc, node);
      writeDocument(getConfigFile(bean), doc);
    }
    catch (final Exception e) {
      throw new PluginException("Unable to insert bean definition into *-spring.xml", e);
    }
  }

  /**
   * Property order is fixed: interceptor ref, then typeCode, then replacedInterceptors and order
   * only when present. The bean is attached to the beans element after all its children are built.
   */
  private void appendInterceptorMappingBean(final BeanDefinition bean,
      final Document doc, final Node node) {
    final Element element = doc.createElement("bean");
    element.setAttribute("id", bean.getIdOrName() + SUFFIX);
    element.setAttribute("class", INTERCEPTOR_MAPPING_CLASS);

    node.appendChild(createIndent1Text(doc));

    appendInterceptorRefProperty(bean, doc, element);
    appendTypeCodeProperty(bean, doc, element);
    appendReplacedInterceptorsProperty(bean, doc, element);
    appendOrderProperty(bean, doc, element);

    // Puts the closing bean tag on its own line at depth one, matching the opening tag.
    element.appendChild(createIndent1Text(doc));
    node.appendChild(element);
  }

  private void appendOrderProperty(final BeanDefinition bean,
      final Document doc, final Element element) {
    // An empty order attribute leaves the property out altogether.
    if (!bean.getAttribute("order").isEmpty()) {
      appendPropertyElement(doc, element, createValueProperty(doc, "order", bean.getAttribute("order")));
    }
  }

  private void appendReplacedInterceptorsProperty(final BeanDefinition bean,
      final Document doc, final Element element) {
    if (!bean.getAttribute("replacedInterceptors").isEmpty()) {
      appendPropertyElement(doc, element, createRefProperty(doc, "replacedInterceptors",
          bean.getAttribute("replacedInterceptors")));
    }
  }

  private void appendPropertyElement(final Document doc, final Element element, final Element child) {
    element.appendChild(createIndent2Text(doc));
    element.appendChild(child);
  }

  private void appendTypeCodeProperty(final BeanDefinition bean,
      final Document doc, final Element element) {
    // Unlike order and replacedInterceptors, typeCode is written even when its value is empty.
    appendPropertyElement(doc, element, createValueProperty(doc, "typeCode", bean.getAttribute("typeCode")));
  }

  private void appendInterceptorRefProperty(final BeanDefinition bean,
      final Document doc, final Element element) {
    // The interceptor property references the bean being mapped, by its id or name.
    appendPropertyElement(doc, element, createRefProperty(doc, "interceptor", bean.getIdOrName()));
  }

  private Element createValueProperty(final Document doc, final String name, final String value) {
    return createNamedProperty(doc, "value", name, value);
  }

  private Element createRefProperty(final Document doc, final String name, final String value) {
    return createNamedProperty(doc, "ref", name, value);
  }

  /**
   * nodeName chooses the attribute that holds the value. For example, (value, order, 10) yields
   * <property name="order" value="10"/> and (ref, interceptor, x) yields <property
   * name="interceptor" ref="x"/>.
   */
  private Element createNamedProperty(final Document doc, final String nodeName, final String name, final String value) {
    final Element property = doc.createElement("property");
    property.setAttribute("name", name);
    property.setAttribute(nodeName, value);

    return property;
  }

  /**
   * Appends a ref to the populator inside the converter's existing populators list. When that list
   * is not found exactly once, nothing is written and no error is raised.
   */
  public void registerPopulatorReference(final BeanDefinition converter,
      final BeanDefinition populator) {
    try {
      final Document doc = parseDocument(converter.getResource());

      final Node node = findPopulatorListNode(converter, doc);

      if (node != null) {
        // The tab extends the whitespace already before the closing list tag so the ref sits one
        // level inside it, and INDENT_3 then returns the closing tag to its own line.
        node.appendChild(doc.createTextNode(TAB));
        node.appendChild(createRefElement(populator, doc));
        node.appendChild(createIndent3Text(doc));

        writeDocument(getConfigFile(converter), doc);
      }
    }
    catch (final Exception e) {
      throw new PluginException("Unable to insert populator reference into converter in *-spring.xml", e);
    }
  }

  /**
   * Writes into the populator's file rather than the converter's. An alias maps the converter's
   * alias, or else its id or name, to a new bean whose parent is the converter and whose
   * populators list merges in the populator. With no alias on productConverter, this gives <alias
   * name="myextProductConverter" alias="productConverter"/>.
   */
  public void registerPopulatorReferenceByAlias(final BeanDefinition converter,
      final BeanDefinition populator) {
    try {
      final Document doc = parseDocument(populator.getResource());
      // Rebinding the converter to the populator's resource makes getConfigFile(converter) return
      // the file just parsed; the caller's converter object changes too.
      converter.setResource(populator.getResource());

      appendPopulatorAlias(converter, populator, doc);
      appendPopulatorBean(doc, converter, populator);
      writeDocument(getConfigFile(converter), doc);
    }
    catch (final Exception e) {
      throw new PluginException(
          "Unable to insert populator reference into converter using alias in *-spring.xml", e);
    }
  }

  /**
   * The converter's alias is preferred, with idOrName as the fallback.
   */
  private void appendPopulatorAlias(final BeanDefinition converter, final BeanDefinition populator,
      final Document doc) throws XPathExpressionException {
    final String converterPopulatorBeanId = buildPopulatorBeanId(converter.getIdOrName(), populator);
    String alias = converter.getAlias();
    if (alias == null) {
      alias = converter.getIdOrName();
    }
    appendAliasElement(converterPopulatorBeanId, alias, doc);
  }

  private void appendBeanWithIdAndClass(final BeanDefinition bean, final Document doc)
      throws XPathExpressionException {
    final Element element = doc.createElement("bean");
    element.setAttribute("id", bean.getAttribute("id"));
    element.setAttribute("class", bean.getAttribute("class"));

    final Node node = getBeansNode(doc);

    node.appendChild(createIndent1Text(doc));
    node.appendChild(element);
  }

  private Node getBeansNode(final Document doc) throws XPathExpressionException {
    final XPathFactory xPathfactory = XPathFactory.newInstance();
    final XPath xpath = xPathfactory.newXPath();
    final XPathExpression expr = xpath.compile(BEANS_XPATH);

    // Only the first beans match is used, and with none item(0) returns null.
    final NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
    return nl.item(0);
  }

  private void writeDocument(final File file, final Document doc) throws TransformerException {
    final TransformerFactory transformerFactory = TransformerFactory.newInstance();
    final Transformer transformer = transformerFactory.newTransformer();
    // Output is indented and UTF-8, and the whole document replaces the file's previous content.
    transformer.setOutputProperty(OutputKeys.INDENT, YES);
    transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
    final DOMSource source = new DOMSource(doc);
    final StreamResult streamResult = new StreamResult(file);

    transformer.transform(source, streamResult);
  }

  /**
   * Capitalizes the converter id's first letter and prefixes the populator's project name, e.g.
   * myext and productConverter give myextProductConverter.
   */
  private String buildPopulatorBeanId(final String converterId, final BeanDefinition populator) {
    return getProjectName(populator) + converterId.substring(0, 1).toUpperCase() + converterId.substring(1);
  }

  private void appendPopulatorBean(final Document doc, final BeanDefinition converter,
      final BeanDefinition populator) throws XPathExpressionException {
    if (converter.getIdOrName() != null) {
      appendPopulatorBeanDefinition(doc, converter, populator);
    }
  }

  private void appendPopulatorBeanDefinition(final Document doc,
      final BeanDefinition converter, final BeanDefinition populator) throws XPathExpressionException {
    Node node = getBeansNode(doc);
    node.appendChild(createIndent1Text(doc));
    node.appendChild(createPopulatorBean(doc, converter, populator));
  }

  private Element createPopulatorBean(final Document doc,
      final BeanDefinition converter, final BeanDefinition populator) {
    final String converterPopulatorBeanId = buildPopulatorBeanId(converter.getIdOrName(), populator);
    final Element bean = doc.createElement("bean");
    // The parent attribute makes this bean inherit the converter's definition, so only the
    // populators property is overridden.
    bean.setAttribute("parent", converter.getIdOrName());
    bean.setAttribute("id", converterPopulatorBeanId);

    // Indents nest bean at depth one, property at two, list at three and ref at four, with each
    // closing tag returned to its own depth.
    bean.appendChild(createIndent2Text(doc));
    bean.appendChild(createPopulatorsProperty(doc, populator));
    bean.appendChild(createIndent1Text(doc));
    return bean;
  }

  private Element createPopulatorsProperty(final Document doc, final BeanDefinition populator) {
    final Element property = doc.createElement("property");
    property.setAttribute("name", "populators");

    property.appendChild(createIndent3Text(doc));
    property.appendChild(createPopulatorList(doc, populator));
    property.appendChild(createIndent2Text(doc));
    return property;
  }

  private Element createPopulatorList(final Document doc, final BeanDefinition populator) {
    final Element list = doc.createElement("list");
    // merge=true makes Spring combine this list with the parent bean's populators list instead of
    // replacing it.
    list.setAttribute("merge", Boolean.TRUE.toString());
    list.appendChild(createIndent4Text(doc));
    list.appendChild(createRefElement(populator, doc));
    list.appendChild(createIndent3Text(doc));
    return list;
  }

  private Text createIndent4Text(final Document doc) {
    return doc.createTextNode(INDENT_4);
  }

  private Text createIndent3Text(final Document doc) {
    return doc.createTextNode(INDENT_3);
  }

  private Text createIndent2Text(final Document doc) {
    return doc.createTextNode(INDENT_2);
  }

  private Text createIndent1Text(final Document doc) {
    return doc.createTextNode(INDENT_1);
  }

  private String getProjectName(final BeanDefinition populator) {
    return populator.getResource().getProject().getName();
  }

  private void appendAliasElement(final String beanName, final String alias, final Document doc)
      throws XPathExpressionException {
    final Element aliasElement = doc.createElement("alias");
    aliasElement.setAttribute("name", beanName);
    aliasElement.setAttribute("alias", alias);
    Node node = getBeansNode(doc);
    node.appendChild(createIndent1Text(doc));
    node.appendChild(aliasElement);
  }

  /**
   * The file written is always the one behind the bean's resource, so that resource must point at
   * the file that was parsed.
   */
  private File getConfigFile(final BeanDefinition bean) {
    return toAbsoluteFile(bean.getResource());
  }

  private Document parseDocument(final IResource res) throws IOException, ParserConfigurationException, SAXException {
    final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    // Comments are kept at parse time, so every rewrite preserves the XML comments in the file.
    docFactory.setIgnoringComments(false);
    // do not resolve external entities or DTDs from workspace files
    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    return docBuilder.parse(toAbsoluteFile(res));
  }

  private File toAbsoluteFile(final IResource res) {
    // Uses the resource's raw file system location, made absolute, rather than its workspace path.
    return res.getRawLocation().makeAbsolute().toFile();
  }

  private Node findPopulatorListNode(final BeanDefinition converter, final Document doc)
      throws XPathExpressionException {
    // The id attribute takes precedence over name; with neither, null is returned and
    // registerPopulatorReference writes nothing.
    if (converter.hasAttribute("id")) {
      return evaluateUniqueNode(POPULATOR_XPATH_BY_ID, converter.getAttribute("id"), doc);
    }
    else if (converter.hasAttribute("name")) {
      return evaluateUniqueNode(POPULATOR_XPATH_BY_NAME, converter.getAttribute("name"), doc);
    }
    return null;
  }

  private Node evaluateUniqueNode(final String expression, final String args,
      final Document doc) throws XPathExpressionException {
    final XPathFactory xPathfactory = XPathFactory.newInstance();
    final XPath xpath = xPathfactory.newXPath();
    final XPathExpression expr = xpath.compile(String.format(expression, args));

    final NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
    // Zero or several matches both give null, so a duplicated bean id leaves the file unchanged.
    if (nl.getLength() == 1) {
      return nl.item(0);
    }
    return null;
  }

  private Element createRefElement(final BeanDefinition populator,
      final Document doc) {
    final Element ref = doc.createElement("ref");
    // Without an id or name, the ref gets no bean attribute and is written as a bare ref element.
    if (populator.getIdOrName() != null) {
      ref.setAttribute("bean", populator.getIdOrName());
    }
    return ref;
  }
}
