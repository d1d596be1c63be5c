package com.epam.yplugin.codegen.generator;

import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.core.BeanPropertyAccessor;

import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IPackageFragment;

/**
 * ConverterGenerator
 */
public class ConverterGenerator extends GeneratorBase {

	private static final String DOT = ".";

	private static final String BODY_KEY = "body";

	private static final String EXTENDS_ABSTRACT_KEY = "isExtendsAbstractConverter";

	private static final String CONVERTER_KEY = "converter";

	private static final String SOURCE_KEY = "source";

	private static final String TARGET_KEY = "target";

	private static final String IMPORTS_KEY = "imports";

	/**
	 * Two tabs of indentation, with a newline at the end of each statement.
	 */
	private static final String METHOD_CALL_FORMAT = "\t\ttarget.%s(source.%s());\n";

	private static final String POPULATOR_CLASS = "de.hybris.platform.converters.Populator";

	private static final String ABSTRACT_CONVERTER_CLASS = "de.hybris.platform.converters.impl.AbstractConverter";

	private static final String CONVERSION_EXCEPTION_CLASS = "de.hybris.platform.servicelayer.dto.converter.ConversionException";

	/**
	 * Used only as template names when the types are empty; the imports still get the empty
	 * strings.
	 */
	private static final String DEFAULT_TARGET = "ProductData";

	private static final String DEFAULT_SOURCE = "ProductModel";

	private BeanPropertyAccessor methodMatcher = new BeanPropertyAccessor();

	private BeanDefinition converterModel;

	private String targetType;

	private String sourceType;

	private boolean extendsAbstract;

	private URLClassLoader classLoader;

	/**
	 * @param generatorBase
	 */
	public ConverterGenerator(GeneratorBase generatorBase) {
		super(generatorBase);
	}

	/**
	 * @param packageFragment
	 * @param className
	 */
	public ConverterGenerator(IPackageFragment packageFragment, String className) {
		super(packageFragment, className);
	}

	/**
	 * @return the classLoader
	 */
	public URLClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * @param classLoader
	 *            the classLoader to set
	 */
	public void setClassLoader(URLClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * @return the model
	 */
	@Override
	public Map toMap() {
		Map map = super.toMap();
		// Tells the template which base to use; it matches the import chosen in buildImports.
		map.put(EXTENDS_ABSTRACT_KEY, extendsAbstract);
		map.put(CONVERTER_KEY, converterModel);
		// sourceType and targetType must be non-null; an empty string falls back to the default
		// name.
		if (!sourceType.isEmpty()) {
			map.put(SOURCE_KEY, toSimpleName(sourceType));
		} else {
			map.put(SOURCE_KEY, DEFAULT_SOURCE);
		}
		if (!targetType.isEmpty()) {
			map.put(TARGET_KEY, toSimpleName(targetType));
		} else {
			map.put(TARGET_KEY, DEFAULT_TARGET);
		}
		// Type names go in as given, without the dot check InterceptorGenerator applies, so an
		// empty type adds "" to the set.
		map.put(IMPORTS_KEY, buildImports());
		// Added last; a failure inside it only empties the body and leaves the other keys in
		// place.
		addBody(map);
		return map;
	}

	/**
	 * @return the simple name of the given type
	 */
	private String toSimpleName(final String fullName) {
		String name = fullName;
		if (!name.isEmpty() && name.contains(DOT))
			name = name.substring(name.lastIndexOf(DOT) + 1);
		return name;
	}

	/**
	 * @return the imports of the generated class
	 */
	private Set buildImports() {
		Set imports = new HashSet();
		imports.add(targetType);
		imports.add(sourceType);
		imports.add(CONVERSION_EXCEPTION_CLASS);
		if (extendsAbstract)
			imports.add(ABSTRACT_CONVERTER_CLASS);
		else
			imports.add(POPULATOR_CLASS);
		return imports;
	}

	/**
	 * Puts the generated copy statements into the map, or an empty body when
	 * the types cannot be loaded.
	 * @param map
	 */
	private void addBody(Map map) {
		try {
			// classLoader must be set for a body to be made. Any Throwable, including an unset
			// loader or a class that cannot be found, gives an empty body instead of failing
			// toMap.
			Class source = classLoader.loadClass(sourceType);
			Class target = classLoader.loadClass(targetType);
			// Writes one copy statement for each target setter that has a matching getter on the
			// source class.
			List setters = methodMatcher.getSetters(target);
			List getters = methodMatcher.getGetters(source);
			map.put(BODY_KEY, buildBody(source, setters, getters));
		} catch (Throwable e) {
			map.put(BODY_KEY, "");
		}
	}

	/**
	 * @param source
	 * @param setters
	 * @param getters
	 * @return the generated body
	 */
	@SuppressWarnings("unchecked")
	private String buildBody(Class source, List setters, List getters) {
		StringBuilder body = new StringBuilder();
		// Statements follow the order of the setter list; setters with no match add nothing.
		for (Method setter : (List<Method>) setters) {
			body.append(buildMethodCall(source, getters, setter));
		}
		return body.toString();
	}

	/**
	 * @param source
	 * @param getters
	 * @param setter
	 * @return the copy statement, or an empty string when no getter matches
	 */
	@SuppressWarnings("unchecked")
	private String buildMethodCall(Class source, List getters, Method setter) {
		// The match is looked up on the source class itself.
		Method getter = methodMatcher.findMatchingGetter(setter, source);
		if (getter != null) {
			return formatCall(setter, getter);
		}
		return "";
	}

	/**
	 * @param setMethod
	 * @param getMethod
	 * @return
	 */
	private String formatCall(Method setMethod, Method getMethod) {
		// setName and getName give "\t\ttarget.setName(source.getName());\n".
		return String.format(METHOD_CALL_FORMAT, setMethod.getName(),
				getMethod.getName());
	}

	/**
	 * @return the extendsAbstract
	 */
	public boolean isExtendsAbstract() {
		return extendsAbstract;
	}

	/**
	 * @param extendsAbstract
	 *            the extendsAbstract to set
	 */
	public void setExtendsAbstract(boolean extendsAbstract) {
		this.extendsAbstract = extendsAbstract;
	}

	/**
	 * @return the converterModel
	 */
	public BeanDefinition getConverterModel() {
		return converterModel;
	}

	/**
	 * @param beanModel
	 *            the converterModel to set
	 */
	public void setConverterModel(BeanDefinition beanModel) {
		this.converterModel = beanModel;
	}

	/**
	 * @return the targetType
	 */
	public String getTargetType() {
		return targetType;
	}

	/**
	 * @param targetType
	 *            the targetType to set
	 */
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @param sourceType
	 *            the sourceType to set
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

}
