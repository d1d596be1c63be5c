/*
 * Works on a fresh copy of core-spring.xml for each test. Each IResource is a Mockito mock whose
 * name, project and location point at a real file in a temporary folder. The SpringResourceUtils
 * tests read converter beans, interceptor mappings and parse errors. They rely on one parse
 * failure not stopping the other files. The SpringXmlUtils tests write beans, interceptor
 * mappings, populator references and aliases, then re-parse the files with the JDK DOM parser.
 * XPath checks the result, and the text is checked for what must stay untouched.
 */
package com.epam.yplugin.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.epam.yplugin.exception.SpringXmlParseException;
import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.utils.SpringResourceUtils;
import com.epam.yplugin.utils.SpringXmlUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The -spring.xml side of the interceptor and populator wizards: the beans SpringResourceUtils reads for the pages'
 * proposals, and the beans, mapping, populator reference or alias SpringXmlUtils writes on Finish.
 */
class SpringXmlTest {

    @TempDir
    Path tmp;

    private Path coreXml;
    private IResource core;

    /**
     * Copying before each test keeps one test's writes out of the next, since the SpringXmlUtils
     * tests change the file in place.
     */
    @BeforeEach
    void copyCoreSpringXml() throws Exception {
        coreXml = Files.copy(Path.of("src/test/resources/generation/core-spring.xml"), tmp.resolve("core-spring.xml"));
        core = resource(coreXml, "core");
    }

    @Test
    void convertersAreReadWithTheirParentsTargetClassAndAlias() throws Exception {
        // Collectors.toMap throws on a duplicate key, so two converters with the same name or id
        // fail here.
        Map<String, BeanDefinition> converters = SpringResourceUtils.getInstance()
                .getConverterBeanDefinitionsFromResources(new ArrayDeque<>(List.of(core))).stream()
                .collect(Collectors.toMap(BeanDefinition::getNameOrId, Function.identity()));

        // Exactly these three converters must be found in the fixture, compared in sorted order
        // because map order is not defined.
        assertEquals(List.of("categoryConverter", "defaultProductConverter", "productListConverter"),
                converters.keySet().stream().sorted().collect(Collectors.toList()));
        SpringResourceUtils utils = SpringResourceUtils.getInstance();
        assertEquals("com.acme.data.ProductData", utils.getTargetClassFromBean(converters.get("productListConverter")));
        assertEquals("com.acme.data.CategoryData", utils.getTargetClassFromBean(converters.get("categoryConverter")));
        assertEquals("productConverter", converters.get("defaultProductConverter").getAlias());
        // The populators property of defaultProductConverter must expose its first list entry with
        // the bean attribute productBasicPopulator.
        assertEquals("productBasicPopulator", converters.get("defaultProductConverter").getProperty("populators")
                .getBeans().get(0).getAttribute("bean"));
        // Each bean must keep the IResource it was read from. The writers use that resource to
        // find the file to change.
        assertEquals(core, converters.get("categoryConverter").getResource());
    }

    @Test
    void interceptorMappingsAreReadWithTypeCodeAndInterceptor() {
        List<BeanDefinition> mappings = SpringResourceUtils.getInstance()
                .getInterceptorBeanDefinitionsFromResources(new ArrayDeque<>(List.of(core)));

        // Both mappings are expected in file order: the Product mapping first, then the category
        // one.
        assertEquals(2, mappings.size());
        assertEquals("Product", mappings.get(0).getProperty("typeCode").getValue());
        assertEquals("productValidateInterceptor", mappings.get(0).getProperty("interceptor").getAttribute("ref"));
        assertEquals("categoryPrepareInterceptor", mappings.get(1).getProperty("interceptor").getAttribute("ref"));
    }

    @Test
    void anUnreadableFileIsReportedWithItsName() throws Exception {
        // The root element and bean are never closed, so parsing this file fails.
        Path broken = Files.writeString(tmp.resolve("broken-spring.xml"), "<beans><bean id=\"xConverter\">");
        IResource resource = resource(broken, "broken");

        // The broken file comes first in the deque. The beans of core after it must still be read.
        List<BeanDefinition> beans = SpringResourceUtils.getInstance()
                .getConverterBeanDefinitionsFromResources(new ArrayDeque<>(List.of(resource, core)));

        // The three beans are core's converters. The broken file contributes none.
        assertEquals(3, beans.size());
        List<SpringXmlParseException> errors = SpringResourceUtils.getInstance().getLastParsingExceptions();
        assertEquals(1, errors.size());
        assertEquals(resource, errors.get(0).getResource());
        // The error summary must name the broken file so the user can find it.
        assertTrue(SpringResourceUtils.getInstance().findErrorsDuringParsing().contains("broken-spring.xml"));
    }

    @Test
    void interceptorIsDeclaredWithItsMapping() throws Exception {
        // Flat attribute pairs: id and class describe the bean, while typeCode, order and
        // replacedInterceptors are only used for the mapping.
        BeanDefinition interceptor = bean(core, "id", "productPrepareInterceptor", "class",
                "com.acme.interceptors.ProductPrepareInterceptor", "typeCode", "Product", "order", "10",
                "replacedInterceptors", "productValidateInterceptor");

        SpringXmlUtils.getInstance().addSimpleBeanDefinitionToXml(interceptor);
        SpringXmlUtils.getInstance().addInterceptorMappingToXml(interceptor);

        Document xml = parse(coreXml);
        assertEquals("com.acme.interceptors.ProductPrepareInterceptor", xpath(xml, "//bean[@id='productPrepareInterceptor']/@class"));
        // The mapping's id is the interceptor id plus "Mapping", and its class is the platform's
        // InterceptorMapping.
        String mapping = "//bean[@id='productPrepareInterceptorMapping'"
                + " and @class='de.hybris.platform.servicelayer.interceptor.impl.InterceptorMapping']";
        assertEquals("productPrepareInterceptor", xpath(xml, mapping + "/property[@name='interceptor']/@ref"));
        assertEquals("Product", xpath(xml, mapping + "/property[@name='typeCode']/@value"));
        assertEquals("productValidateInterceptor", xpath(xml, mapping + "/property[@name='replacedInterceptors']/@ref"));
        assertEquals("10", xpath(xml, mapping + "/property[@name='order']/@value"));
        // The count includes the two beans just written, the interceptor and its mapping, next to
        // those already in the fixture.
        assertEquals("5", xpath(xml, "count(//bean[contains(@id, 'Interceptor')])"));
        // Checks the raw text rather than the DOM, so a writer that drops XML comments fails.
        assertTrue(Files.readString(coreXml).contains("<!-- Test data: a -spring.xml"), "the file keeps its comments");
    }

    @Test
    void interceptorMappingLeavesOutAnEmptyOrderAndReplacedInterceptor() throws Exception {
        SpringXmlUtils.getInstance().addInterceptorMappingToXml(bean(core, "id", "productPrepareInterceptor", "typeCode",
                "Product", "order", "", "replacedInterceptors", ""));

        Document xml = parse(coreXml);
        // Of the mapping's possible properties, only two are expected when order and
        // replacedInterceptors are empty strings.
        assertEquals("2", xpath(xml, "count(//bean[@id='productPrepareInterceptorMapping']/property)"));
    }

    @Test
    void populatorIsAddedToTheListOfAConverterInTheSameFile() throws Exception {
        BeanDefinition populator = bean(core, "id", "productPricePopulator", "class", "com.acme.ProductPricePopulator");

        SpringXmlUtils.getInstance().addSimpleBeanDefinitionToXml(populator);
        SpringXmlUtils.getInstance().addPopulatorReferenceToConverterDefinitionToXml(
                bean(core, "id", "defaultProductConverter"), populator);

        Document xml = parse(coreXml);
        assertEquals("com.acme.ProductPricePopulator", xpath(xml, "//bean[@id='productPricePopulator']/@class"));
        // normalize-space(concat(...)) joins the first and second ref of the converter. The new
        // populator must come after the existing one, in order.
        assertEquals("productBasicPopulator productPricePopulator", xpath(xml,
                "normalize-space(concat(//bean[@id='defaultProductConverter']//ref[1]/@bean, ' ',"
                        + " //bean[@id='defaultProductConverter']//ref[2]/@bean))"));
    }

    @Test
    void populatorOfAnotherExtensionExtendsTheConverterThroughAnAlias() throws Exception {
        // Another project's file with an empty beans element, the target for a populator from a
        // different extension.
        Path trainingXml = Files.writeString(tmp.resolve("training-spring.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beans>\n</beans>\n");
        BeanDefinition populator = bean(resource(trainingXml, "training"), "id", "trainingPopulator", "class",
                "org.training.TrainingPopulator");
        BeanDefinition converter = bean(core, "id", "defaultProductConverter");
        converter.setAlias("productConverter");
        // Snapshot of core so the test can prove the alias route leaves the converter's own file
        // untouched.
        byte[] coreBefore = Files.readAllBytes(coreXml);

        SpringXmlUtils.getInstance().addPopulatorReferenceToConverterDefinitionByAliasToXml(converter, populator);

        Document xml = parse(trainingXml);
        // The new bean's name is the project name followed by the converter id with a capital
        // first letter: "training" + "DefaultProductConverter". The converter's alias
        // productConverter is pointed at it.
        assertEquals("trainingDefaultProductConverter", xpath(xml, "//alias[@alias='productConverter']/@name"));
        String child = "//bean[@id='trainingDefaultProductConverter' and @parent='defaultProductConverter']";
        // merge="true" on the child's populators list adds trainingPopulator to the parent's list
        // instead of replacing it.
        assertEquals("true", xpath(xml, child + "/property[@name='populators']/list/@merge"));
        assertEquals("trainingPopulator", xpath(xml, child + "/property[@name='populators']/list/ref/@bean"));
        // Byte content compared as text: the core file must not change at all.
        assertEquals(new String(coreBefore), Files.readString(coreXml));
    }

    @Test
    void aFileWithoutBeansIsNotChanged() throws Exception {
        // A well-formed file whose root is not beans, so there is nowhere to put a bean.
        Path empty = Files.writeString(tmp.resolve("empty-spring.xml"), "<?xml version=\"1.0\"?>\n<other/>\n");

        assertThrows(RuntimeException.class, () -> SpringXmlUtils.getInstance()
                .addSimpleBeanDefinitionToXml(bean(resource(empty, "empty"), "id", "x", "class", "X")));
        // After the exception, the file text is still exactly what was written, with no partial
        // output.
        assertEquals("<?xml version=\"1.0\"?>\n<other/>\n", Files.readString(empty));
        assertNull(parse(empty).getElementsByTagName("bean").item(0));
    }

    /**
     * Arguments are key/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static BeanDefinition bean(IResource resource, String... attributes) {
        BeanDefinition bean = new BeanDefinition();
        for (int i = 0; i < attributes.length; i += 2) {
            bean.getAttributes().put(attributes[i], attributes[i + 1]);
        }
        bean.setResource(resource);
        return bean;
    }

    /**
     * Mocks only what the readers and writers ask of a resource: its file name, its project's
     * name, and the location URI, location and raw location, all for the same real file.
     */
    private static IResource resource(Path file, String projectName) {
        IProject project = mock(IProject.class);
        when(project.getName()).thenReturn(projectName);
        IFile resource = mock(IFile.class);
        when(resource.getName()).thenReturn(file.getFileName().toString());
        when(resource.getProject()).thenReturn(project);
        when(resource.getLocationURI()).thenReturn(file.toUri());
        org.eclipse.core.runtime.IPath location = org.eclipse.core.runtime.Path.fromOSString(file.toString());
        when(resource.getLocation()).thenReturn(location);
        when(resource.getRawLocation()).thenReturn(location);
        return resource;
    }

    private static Document parse(Path file) throws Exception {
        // The default factory is not namespace-aware, so XPath steps such as //bean match elements
        // without a prefix.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file.toString()));
    }

    private static String xpath(Document xml, String expression) throws Exception {
        // STRING result type: an attribute gives its text, a missing node gives "", and count()
        // gives a number as text, such as "5".
        return (String) XPathFactory.newInstance().newXPath().evaluate(expression, xml, XPathConstants.STRING);
    }
}
