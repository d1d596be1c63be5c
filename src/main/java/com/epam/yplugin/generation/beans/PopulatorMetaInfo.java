/*
 * Holds the settings for generating a populator or converter class and turns them into a template
 * map. getMetaInfoAsMap adds the base-type flag, the converter bean, short source and target
 * names, an import set and a generated method body. The body comes from loading the source and
 * target classes through the supplied class loader. For each target setter, ReflectionUtils is
 * asked for a matching source method, and one assignment line is written for each match.
 * sourceClass and targetClass must be set before the map is built. If loading or reflection fails,
 * the body is left empty.
 */
package com.epam.yplugin.generation.beans;

import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IPackageFragment;

public class PopulatorMetaInfo extends JavaClassMetaInfo {

    private static final String PACKAGE_DELIMITER = ".";

    private static final String BODY_VM_KEY = "body";

    private static final String POPULATOR_TYPE_KEY = "isExtendsAbstractConverter";

    private static final String CONVERTER_VM_KEY = "converter";

    private static final String SOURCE_VM_KEY = "source";

    private static final String TARGET_VM_KEY = "target";

    private static final String IMPORTS_VM_KEY = "imports";

    /**
     * Format for one body line. For example, setter setName and getter getName give two tabs, then
     * "target.setName(source.getName());", then a newline.
     */
    private static final String METHOD_SIGNATURE = "\t\ttarget.%s(source.%s());\n";

    private static final String POPULATOR_CLASS = "de.hybris.platform.converters.Populator";

    private static final String ABSTRACT_CONVERTER_CLASS = "de.hybris.platform.converters.impl.AbstractConverter";

    private static final String CONVERSION_EXCEPTION_CLASS = "de.hybris.platform.servicelayer.dto.converter.ConversionException";

    /**
     * Used as the template's target and source names when the corresponding class name is an empty
     * string.
     */
    private static final String DEFAULT_TARGET_CLASS_NAME = "ProductData";

    private static final String DEFAULT_SOURCE_CLASS_NAME = "ProductModel";

    /**
     * Each instance creates its own helper, which supplies the setter and getter lists and picks
     * the best-matching source method.
     */
    private ReflectionUtils reflectionUtils = new ReflectionUtils();

    private BeanDefinition converter;

    private String targetClass;

    private String sourceClass;

    private boolean isExtendsAbstractConverter;

    /**
     * Resolves the source and target names into classes inside populatePopulatorBody; if it is
     * absent, no body is generated.
     */
    private URLClassLoader classLoader;

    public PopulatorMetaInfo(final JavaClassMetaInfo metaInfoToCopy) {
        super(metaInfoToCopy);
    }

    public PopulatorMetaInfo(final IPackageFragment packageFragment, final String className) {
        super(packageFragment, className);
    }

    public URLClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(URLClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public Map<String, Object> getMetaInfoAsMap() {
        Map<String, Object> map = super.getMetaInfoAsMap();
        // The flag decides both this template value and, in getImports, whether the abstract
        // converter or the populator interface is imported.
        map.put(POPULATOR_TYPE_KEY, isExtendsAbstractConverter);
        map.put(CONVERTER_VM_KEY, converter);
        // An empty sourceClass falls back to "ProductModel" in the template. Loading "" then fails
        // in populatePopulatorBody, so the body is empty.
        if (!sourceClass.isEmpty()) {
            map.put(SOURCE_VM_KEY, getShortClassName(sourceClass));
        } else {
            map.put(SOURCE_VM_KEY, DEFAULT_SOURCE_CLASS_NAME);
        }
        if (!targetClass.isEmpty()) {
            map.put(TARGET_VM_KEY, getShortClassName(targetClass));
        } else {
            map.put(TARGET_VM_KEY, DEFAULT_TARGET_CLASS_NAME);
        }
        map.put(IMPORTS_VM_KEY, getImports());
        populatePopulatorBody(map);
        return map;
    }

    private String getShortClassName(final String name) {
        if (!name.isEmpty() && name.contains(PACKAGE_DELIMITER)) {
            return name.substring(name.lastIndexOf(PACKAGE_DELIMITER) + 1);
        } else {
            return name;
        }
    }

    /**
     * Both class names are added as given, so equal source and target collapse into one entry.
     * Exactly one of the two base types is imported, chosen by the flag.
     */
    private Set<String> getImports() {
        Set<String> imports = new HashSet<>();
        imports.add(targetClass);
        imports.add(sourceClass);
        imports.add(CONVERSION_EXCEPTION_CLASS);
        if (isExtendsAbstractConverter) {
            imports.add(ABSTRACT_CONVERTER_CLASS);
        } else {
            imports.add(POPULATOR_CLASS);
        }
        return imports;
    }

    /**
     * The local variables shadow the name fields. Catching Throwable covers a missing class, an
     * unset loader or any reflection error, and each of these stores an empty body instead of
     * letting getMetaInfoAsMap fail.
     */
    private void populatePopulatorBody(final Map<String, Object> map) {
        try {
            Class<?> sourceClass = classLoader.loadClass(this.sourceClass);
            Class<?> targetClass = classLoader.loadClass(this.targetClass);
            List<Method> targetSetters = reflectionUtils.getSetterMethods(targetClass);
            List<Method> sourceGetters = reflectionUtils.getGetterMethods(sourceClass);
            map.put(BODY_VM_KEY, getPopulatorBody(sourceClass, targetSetters, sourceGetters));
        } catch (Throwable e) {
            map.put(BODY_VM_KEY, "");
        }
    }

    /**
     * Writes lines in the order of the setter list; a setter with no matching source method adds
     * nothing.
     */
    private String getPopulatorBody(final Class<?> sourceClass, final List<Method> targetSetters, final List<Method> sourceGetters) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Method targetMethod : targetSetters) {
            stringBuilder.append(getBodyForMetgod(sourceClass, sourceGetters, targetMethod));
        }
        return stringBuilder.toString();
    }

    /**
     * Looks up the match on the source class itself and yields an empty string when no method is
     * suggested.
     */
    private String getBodyForMetgod(final Class<?> sourceClass, final List<Method> sourceGetters, final Method targetMethod) {
        Method suggestedMethod = reflectionUtils.findMostAppropriateMethod(targetMethod, sourceClass);
        if (suggestedMethod != null) {
            return getMethodBody(targetMethod, suggestedMethod);
        } else {
            return "";
        }
    }

    private String getMethodBody(final Method targetMethod, final Method sourceMethod) {
        return String.format(METHOD_SIGNATURE, targetMethod.getName(), sourceMethod.getName());
    }

    public boolean isExtendsAbstractConverter() {
        return isExtendsAbstractConverter;
    }

    public void setExtendsAbstractConverter(boolean isExtendsAbstractConverter) {
        this.isExtendsAbstractConverter = isExtendsAbstractConverter;
    }

    public BeanDefinition getConverter() {
        return converter;
    }

    public void setConverter(BeanDefinition converter) {
        this.converter = converter;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }

    public String getSourceClass() {
        return sourceClass;
    }

    public void setSourceClass(String sourceClass) {
        this.sourceClass = sourceClass;
    }

}
