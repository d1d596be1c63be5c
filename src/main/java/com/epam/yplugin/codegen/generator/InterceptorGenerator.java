/*
 * Builds the template model for an interceptor class: the base package and class name plus the
 * interceptor interface, its method name, the import set and the target's simple name. toMap calls
 * buildImports and toSimpleName, which both read targetType, so the target type and interface name
 * must be set before toMap; a null targetType fails at isEmpty.
 */
package com.epam.yplugin.codegen.generator;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IPackageFragment;

/**
 * InterceptorGenerator
 */
public class InterceptorGenerator extends GeneratorBase {

	/**
	 * Prefixed to interfaceName in buildImports to give the interface's fully qualified name.
	 */
	private static final String PACKAGE_PREFIX = "de.hybris.platform.servicelayer.interceptor.";

	private static final String EXCEPTION_CLASS = "de.hybris.platform.servicelayer.interceptor.InterceptorException";

	private static final String CONTEXT_CLASS = "de.hybris.platform.servicelayer.interceptor.InterceptorContext";

	private static final String INTERFACE_KEY = "implementedInterceptorInterface";

	private static final String METHOD_NAME_KEY = "interceptorMethodName";

	private static final String DOT = ".";

	private static final String IMPORTS_KEY = "imports";

	private static final String TARGET_KEY = "target";

	private String interfaceName;

	private String methodName;

	private String typeCode;

	private String orderNumber;
	
	private String replacedInterceptor; 
	
	private String targetType;

	
	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getReplacedInterceptor() {
		return replacedInterceptor;
	}

	public void setReplacedInterceptor(String replacedInterceptor) {
		this.replacedInterceptor = replacedInterceptor;
	}

	/**
	 * @param generator
	 */
	public InterceptorGenerator(GeneratorBase generator) {
		super(generator);
	}

	/**
	 * @param packageFragment
	 * @param className
	 */
	public InterceptorGenerator(IPackageFragment packageFragment,
			String className) {
		super(packageFragment, className);
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	/**
	 * @param methodName
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @return the model
	 */
	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put(INTERFACE_KEY, interfaceName);
		map.put(METHOD_NAME_KEY, methodName);
		map.put(IMPORTS_KEY, buildImports());
		// Only the simple name goes into the model; the full name reaches the template through the
		// import set.
		map.put(TARGET_KEY, toSimpleName(targetType));
		return map;
	}

	/**
	 * Collects into a HashSet, so a repeated name is kept once and the set has no fixed order.
	 */
	private Set buildImports() {
		Set imports = new HashSet();
		// A name without a dot, such as Product, is not qualified, so it is left out of the
		// imports while toSimpleName still puts it in the model unchanged.
		if (!targetType.isEmpty() && targetType.contains(DOT))
			imports.add(targetType);
		imports.add(CONTEXT_CLASS);
		imports.add(EXCEPTION_CLASS);
		// For example, interfaceName PrepareInterceptor gives
		// de.hybris.platform.servicelayer.interceptor.PrepareInterceptor.
		imports.add(new StringBuilder(PACKAGE_PREFIX).append(interfaceName).toString());
		return imports;
	}

	/**
	 * @return the simple name of the given type
	 */
	private String toSimpleName(final String fullName) {
		String name = fullName;
		// Keeps what follows the last dot, so de.hybris.platform.core.model.product.ProductModel
		// becomes ProductModel; a name with no dot is returned unchanged.
		if (!name.isEmpty() && name.contains(DOT))
			name = name.substring(name.lastIndexOf(DOT) + 1);
		return name;
	}

	/**
	 * @return the typeCode
	 */
	public String getTypeCode() {
		return typeCode;
	}

	/**
	 * @param typeCode
	 *            the typeCode to set
	 */
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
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

}
