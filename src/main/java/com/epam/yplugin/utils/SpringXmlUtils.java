/*
 * Edits Spring bean XML files in the Eclipse workspace by parsing the file behind a
 * BeanDefinition's resource into a DOM, appending new elements under the first beans element and
 * writing the whole document back to the same file. Each public method runs the same sequence:
 * parse, find the insertion point with XPath, build elements, serialize; exceptions along the way
 * are rethrown wrapped in SpringXmlTransformationException. Text nodes holding a newline and tabs
 * are inserted by hand next to each new element so the additions come out indented. The only
 * shared state is the lazily created singleton, and each call parses the file afresh.
 */
package com.epam.yplugin.utils;

import com.epam.yplugin.exception.SpringXmlTransformationException;
import com.epam.yplugin.generation.entity.BeanDefinition;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * This class provides utility methods related to the work with *-spring.xml
 * files.
 * 
 */
public class SpringXmlUtils {

	/**
	 * Appended to the interceptor's name or id to form the mapping bean's id, so an interceptor
	 * named "auditInterceptor" gets a mapping bean "auditInterceptorMapping".
	 */
	private static final String MAPPING_SUFFIX = "Mapping";

	private static final String DEFAULT_INTERCEPTOR_MAPPING_CLASS = "de.hybris.platform.servicelayer.interceptor.impl.InterceptorMapping";

	/**
	 * Format pattern whose %s is filled with the converter's id; it selects the list element
	 * inside that bean's populators property.
	 */
	private static final String XPATH_EXPRESSION_GET_CONVERTOR_BY_ID = "//bean[@id='%s']/property[@name='populators']/list";

	/**
	 * Same selection as the id pattern, but matching the bean's name attribute; used only when the
	 * converter has no id attribute.
	 */
	private static final String XPATH_EXPRESSION_GET_CONVERTOR_BY_NAME = "//bean[@name='%s']/property[@name='populators']/list";

	/**
	 * Matches beans elements at any depth; getBeansRootNode takes only the first in document
	 * order.
	 */
	private static final String XPATH_ROOT_EXPRESSION = "//beans";

	private static final String TRANSFORMER_ENCODING_UTF_8 = "UTF-8";

	private static final String TRANSFORMER_INDENT_PROPERTY = "yes";

	/**
	 * Adds one level of indentation after whitespace already present, without starting a new line.
	 */
	private static final String ONE_TAB_WITHOUT_NEW_LINE = "\t";

	/**
	 * Each newline-prefixed constant starts a new line at the given depth, placing the next
	 * element at that many tabs.
	 */
	private static final String FOUR_TABS = "\n\t\t\t\t";

	private static final String THREE_TABS = "\n\t\t\t";

	private static final String ONE_TAB = "\n\t";

	private static final String TWO_TABS = "\n\t\t";

	/**
	 * Created on first call to getInstance; the class holds no other state, so all callers share a
	 * stateless helper.
	 */
	private static SpringXmlUtils instance;

	private SpringXmlUtils() {

	}

	/**
	 * @return the single instance of {@link SpringXmlUtils} class
	 */
	public static synchronized SpringXmlUtils getInstance() {
		if (instance == null) {
			instance = new SpringXmlUtils();
		}
		return instance;
	}

	/**
	 * Adds bean declaration to *-spring.xml file which is resource of the given
	 * bean.
	 * 
	 * @param bean
	 *            bean which should be added to *-spring.xml
	 */
	public void addSimpleBeanDefinitionToXml(BeanDefinition bean) {
		try {
			Document document = getDocumentFromResource(bean.getResource());

			// The new bean carries only the id and class attributes copied from the definition,
			// with no children.
			addSimpleBeanDeclarationToXml(bean, document);
			// Rewrites the whole file from the DOM; the parser keeps XML comments.
			transformXmlDocument(getFile(bean), document);
		} catch (Exception e) {
			throw new SpringXmlTransformationException(
					"Unable to insert bean definition into *-spring.xml", e);
		}
	}

	/**
	 * Inserts into *-spring.xml which is resource of the given bean an
	 * interceptor mapping bean that maps the given interceptor to its type
	 * code.
	 * 
	 * @param bean
	 *            interceptor for which mapping should be added
	 */
	public void addInterceptorMappingToXml(BeanDefinition bean) {
		try {
			Document document = getDocumentFromResource(bean.getResource());

			Node rootNode = getBeansRootNode(document);
			appendMappingNode(bean, document, rootNode);

			transformXmlDocument(getFile(bean), document);
		} catch (Exception e) {
			throw new SpringXmlTransformationException(
					"Unable to insert bean definition into *-spring.xml", e);
		}
	}

	/**
	 * Builds a mapping bean with id name plus "Mapping", the fixed interceptor mapping class, then
	 * properties in a fixed order: interceptor (ref to the interceptor), typeCode (value), and
	 * replacedInterceptors and order only when set. For interceptor "x" with typeCode "Product"
	 * the result is a bean id "xMapping" holding property name="interceptor" ref="x" and property
	 * name="typeCode" value="Product", each on its own line at two tabs.
	 */
	private void appendMappingNode(BeanDefinition bean, Document document,
			Node rootNode) {
		Element mappingNode = document.createElement("bean");

		mappingNode.setAttribute("id",
				bean.getNameOrId() + MAPPING_SUFFIX);
		mappingNode.setAttribute("class", DEFAULT_INTERCEPTOR_MAPPING_CLASS);

		// Goes before the bean so the new bean starts on its own line at one tab inside beans.
		rootNode.appendChild(getOneTabTextNode(document));

		appendInterceptorPropertyNode(bean, document, mappingNode);
		appendTypePropertyNode(bean, document, mappingNode);
		appendReplacedInterceptorsPropertyNode(bean, document, mappingNode);
		appendOrderPropertyNode(bean, document, mappingNode);

		// Puts the closing bean tag back on a new line at one tab after the last property.
		mappingNode.appendChild(getOneTabTextNode(document));
		rootNode.appendChild(mappingNode);
	}

	private void appendOrderPropertyNode(BeanDefinition bean,
			Document document, Element parentNode) {
		// The order property is omitted entirely when the attribute is empty.
		if (!bean.getAttribute("order").isEmpty()) {
			Element orderPropertyNode = createPropertyNodeWithValue(document,
					"order", bean.getAttribute("order"));
			appendPropertyNode(document, parentNode, orderPropertyNode);
		}
	}

	private void appendReplacedInterceptorsPropertyNode(BeanDefinition bean,
			Document document, Element parentNode) {
		// The whole attribute string becomes a single ref, so the property refers to exactly one
		// bean named by it.
		if (!bean.getAttribute("replacedInterceptors").isEmpty()) {
			Element replacedInterceptorsPropertyNode = createPropertyNodeWithRef(
					document, "replacedInterceptors",
					bean.getAttribute("replacedInterceptors"));
			appendPropertyNode(document, parentNode,
					replacedInterceptorsPropertyNode);
		}
	}

	/**
	 * Whitespace must go in before the property so each property starts on a new line at two tabs.
	 */
	private void appendPropertyNode(Document document, Element beanNode,
			Element propertyNode) {
		beanNode.appendChild(getTwoTabsTextNode(document));
		beanNode.appendChild(propertyNode);
	}

	private void appendTypePropertyNode(BeanDefinition bean,
			Document document, Element parentNode) {
		// Unlike order and replacedInterceptors, typeCode is written unconditionally, with an
		// empty value if the attribute is empty.
		Element typePropertyNode = createPropertyNodeWithValue(document,
				"typeCode", bean.getAttribute("typeCode"));
		appendPropertyNode(document, parentNode, typePropertyNode);
	}

	private void appendInterceptorPropertyNode(BeanDefinition bean,
			Document document, Element parentNode) {
		Element interceptorPropertyNode = createPropertyNodeWithRef(document,
				"interceptor", bean.getNameOrId());
		appendPropertyNode(document, parentNode, interceptorPropertyNode);
	}

	private Element createPropertyNodeWithValue(Document document,
			String propertyName, String propertyValue) {
		return createPropertyNode(document, "value", propertyName,
				propertyValue);
	}

	private Element createPropertyNodeWithRef(Document document,
			String propertyName, String propertyValue) {
		return createPropertyNode(document, "ref", propertyName, propertyValue);
	}

	/**
	 * The attribute argument chooses between a literal and a bean reference: ("ref",
	 * "interceptor", "x") yields property name="interceptor" ref="x", while ("value", "order",
	 * "5") yields property name="order" value="5".
	 */
	private Element createPropertyNode(Document document, String attribute,
			String propertyName, String propertyValue) {
		Element propertyNode = document.createElement("property");
		propertyNode.setAttribute("name", propertyName);
		propertyNode.setAttribute(attribute, propertyValue);
		return propertyNode;
	}

	/**
	 * Adds link to populator into populators list of given converter.
	 * 
	 * @param converter
	 *            converter for which populator link should be added
	 * @param populator
	 *            populator which should be linked to the converter
	 */
	public void addPopulatorReferenceToConverterDefinitionToXml(
			BeanDefinition converter, BeanDefinition populator) {
		try {
			Document document = getDocumentFromResource(converter
					.getResource());
			// Returns null when the converter has neither id nor name, or when the expression does
			// not match exactly one list.
			Node populatorsListNode = getPopulatorListNode(converter,
					document);

			// With no list found the method returns without writing, leaving the file unchanged
			// and throwing nothing.
			if (populatorsListNode != null) {
				// The list's current last child is the whitespace before the closing list tag; one
				// extra tab puts the new ref one level deeper than that line.
				populatorsListNode.appendChild(document
						.createTextNode(ONE_TAB_WITHOUT_NEW_LINE));
				populatorsListNode.appendChild(
						getPopulatorRefNode(populator, document));
				// Puts the closing list tag back on a new line at three tabs after the inserted
				// ref.
				populatorsListNode.appendChild(getThreeTabsTextNode(document));

				transformXmlDocument(getFile(converter), document);
			}
		} catch (Exception e) {
			throw new SpringXmlTransformationException(
					"Unable to insert populator reference into converter in *-spring.xml",
					e);
		}
	}

	/**
	 * Adds populator link to the given converter by creating child converter
	 * with another id.
	 * 
	 * @param converter
	 *            converter for which populator link should be added
	 * @param populator
	 *            populator which should be linked to the converter
	 */
	public void addPopulatorReferenceToConverterDefinitionByAliasToXml(
			BeanDefinition converter, BeanDefinition populator) {
		try {
			// The document is read from the populator's file, not the converter's, because the new
			// alias and child bean are written next to the populator.
			Document document = getDocumentFromResource(populator
					.getResource());
			// Changes the caller's converter object so that getFile(converter) below resolves to
			// the populator's file; the caller sees this new resource afterwards.
			converter.setResource(populator.getResource());

			// Alias first, then child bean: the alias maps the converter's alias (or its name/id)
			// to the new child bean id, so lookups under the converter's name reach the child
			// carrying the extra populator.
			addAliasNode(converter, populator, document);
			addConverterDefinitionNode(document, converter, populator);

			transformXmlDocument(getFile(converter), document);
		} catch (Exception e) {
			throw new SpringXmlTransformationException(
					"Unable to insert populator reference into converter using alias in *-spring.xml",
					e);
		}
	}

	private void addAliasNode(BeanDefinition converter, BeanDefinition bean,
			Document document) throws XPathExpressionException {
		// Fails with an exception on an empty name because of the substring call, which the public
		// caller wraps.
		String name = getNewBeanId(converter.getNameOrId(), bean);
		String alias = converter.getAlias();
		// Without an explicit alias the converter's own name or id is aliased, making it resolve
		// to the new child bean.
		if (alias == null) {
			alias = converter.getNameOrId();
		}
		addAliasNodeToXml(name, alias, document);
	}

	private void addSimpleBeanDeclarationToXml(BeanDefinition bean,
			Document document) throws XPathExpressionException {

		Element beanNode = document.createElement("bean");
		beanNode.setAttribute("id", bean.getAttribute("id"));
		beanNode.setAttribute("class", bean.getAttribute("class"));

		Node beansRootNode = getBeansRootNode(document);
		beansRootNode.appendChild(getOneTabTextNode(document));
		beansRootNode.appendChild(beanNode);
	}

	/**
	 * Returns null when the file has no beans element; the later appendChild then fails and the
	 * public caller wraps that failure.
	 */
	private Node getBeansRootNode(Document document)
			throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression expr = xpath.compile(XPATH_ROOT_EXPRESSION);
		NodeList nodeList = (NodeList) expr.evaluate(document,
				XPathConstants.NODESET);
		return nodeList.item(0);
	}

	/**
	 * INDENT asks the transformer to pretty-print and ENCODING sets the declared and written
	 * charset; the file is overwritten in full.
	 */
	private void transformXmlDocument(File file, Document document)
			throws TransformerFactoryConfigurationError, TransformerException {
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT,
				TRANSFORMER_INDENT_PROPERTY);
		transformer.setOutputProperty(OutputKeys.ENCODING,
				TRANSFORMER_ENCODING_UTF_8);
		transformer.transform(new DOMSource(document), new StreamResult(file));
	}

	/**
	 * Prefixes the project name and capitalises the first letter of the name: project "core" and
	 * converter "productConverter" give "coreProductConverter".
	 */
	private String getNewBeanId(String name, BeanDefinition bean) {
		return getProjectName(bean) + name.substring(0, 1).toUpperCase()
				+ name.substring(1);
	}

	private void addConverterDefinitionNode(Document document,
			BeanDefinition converter, BeanDefinition populator)
			throws DOMException, XPathExpressionException {
		if (converter.getNameOrId() != null) {
			appendConverterNodeToXml(document, converter, populator);
		}
	}

	private void appendConverterNodeToXml(Document document,
			BeanDefinition converter, BeanDefinition populator)
			throws XPathExpressionException {
		Node beansRootNode = getBeansRootNode(document);

		beansRootNode.appendChild(getOneTabTextNode(document));
		beansRootNode.appendChild(
				getCreatedConverterNode(document, converter, populator));
	}

	/**
	 * The child bean has no class attribute; it takes its class and other properties from the
	 * converter through the parent attribute.
	 */
	private Element getCreatedConverterNode(Document document,
			BeanDefinition converter, BeanDefinition populator) {
		String newConverterId = getNewBeanId(converter.getNameOrId(),
				populator);
		Element converterElement = document.createElement("bean");
		converterElement.setAttribute("parent", converter.getNameOrId());
		converterElement.setAttribute("id", newConverterId);

		converterElement.appendChild(getTwoTabsTextNode(document));
		converterElement.appendChild(
				getCreatedPopulatorsPropertyNode(document, populator));
		converterElement.appendChild(getOneTabTextNode(document));

		return converterElement;
	}

	private Element getCreatedPopulatorsPropertyNode(Document document,
			BeanDefinition populator) {
		Element propertyNode = document.createElement("property");
		propertyNode.setAttribute("name", "populators");

		propertyNode.appendChild(getThreeTabsTextNode(document));
		propertyNode
				.appendChild(getCreatedPopulatorsListNode(document, populator));
		propertyNode.appendChild(getTwoTabsTextNode(document));

		return propertyNode;
	}

	private Element getCreatedPopulatorsListNode(Document document,
			BeanDefinition populator) {
		Element listNode = document.createElement("list");
		// With merge set to true, Spring combines this list with the parent converter's populators
		// list instead of replacing it, so only the new populator has to be listed here.
		listNode.setAttribute("merge", Boolean.TRUE.toString());

		listNode.appendChild(getFourTabsTextNode(document));
		listNode.appendChild(getPopulatorRefNode(populator, document));
		listNode.appendChild(getThreeTabsTextNode(document));

		return listNode;
	}

	private Text getFourTabsTextNode(Document document) {
		return document.createTextNode(FOUR_TABS);
	}

	private Text getThreeTabsTextNode(Document document) {
		return document.createTextNode(THREE_TABS);
	}

	private Text getTwoTabsTextNode(Document document) {
		return document.createTextNode(TWO_TABS);
	}

	private Text getOneTabTextNode(Document document) {
		return document.createTextNode(ONE_TAB);
	}

	private String getProjectName(BeanDefinition populator) {
		// The project name comes from the populator's resource, which is also where the child bean
		// and alias are written.
		return populator.getResource().getProject().getName();
	}

	private void addAliasNodeToXml(String name, String alias, Document document)
			throws DOMException, XPathExpressionException {
		Element aliasNode = document.createElement("alias");
		aliasNode.setAttribute("name", name);
		aliasNode.setAttribute("alias", alias);

		Node beansRootNode = getBeansRootNode(document);
		beansRootNode.appendChild(getOneTabTextNode(document));
		beansRootNode.appendChild(aliasNode);
	}

	private File getFile(BeanDefinition bean) {
		return getFileFromResource(bean.getResource());
	}

	private Document getDocumentFromResource(IResource iResource)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		domFactory.setIgnoringComments(false);
		// external entities are never resolved while parsing
		domFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		DocumentBuilder builder = domFactory.newDocumentBuilder();
		// The file is read straight from its file system location, not through the workspace
		// resource API.
		return builder.parse(getFileFromResource(iResource));
	}

	private File getFileFromResource(IResource iResource) {
		// Uses the raw location, so the path points at the file system file even when it lies
		// outside the workspace folder.
		return iResource.getRawLocation().makeAbsolute().toFile();
	}

	private Node getPopulatorListNode(BeanDefinition converter,
			Document document) throws XPathExpressionException {
		// The id attribute takes precedence; the name attribute is tried only when no id is
		// present.
		if (converter.containsAttribute("id")) {
			return getNodeByExpression(XPATH_EXPRESSION_GET_CONVERTOR_BY_ID,
					converter.getAttribute("id"), document);
		} else if (converter.containsAttribute("name")) {
			return getNodeByExpression(XPATH_EXPRESSION_GET_CONVERTOR_BY_NAME,
					converter.getAttribute("name"), document);
		}
		return null;
	}

	private Node getNodeByExpression(String expressionPattern, String param,
			Document document) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression expr = xpath
				.compile(String.format(expressionPattern, param));
		NodeList nodes = (NodeList) expr.evaluate(document,
				XPathConstants.NODESET);
		// Zero matches and more than one match both give null, so an ambiguous converter
		// definition gets no populator added.
		if (nodes.getLength() == 1) {
			return nodes.item(0);
		}
		return null;
	}

	private Element getPopulatorRefNode(BeanDefinition populator,
			Document document) {
		Element refElement = document.createElement("ref");
		// With no name or id the ref element is written with no bean attribute.
		if (populator.getNameOrId() != null) {
			refElement.setAttribute("bean", populator.getNameOrId());
		}
		return refElement;
	}

}
