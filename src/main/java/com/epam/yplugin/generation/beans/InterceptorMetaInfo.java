/*
 * Holds the settings for generating an interceptor class and turns them into a key-value map for a
 * template. getMetaInfoAsMap extends the base map with the interface name, the method name, an
 * import set and the short target name. Both getImports and getShortClassName read
 * targetTypeClass, and getImports also appends implementedInterceptorInterface, so both must be
 * set before the map is built. orderNumber, replacedInterceptor and targetType are stored for
 * callers but never put into the map.
 */
package com.epam.yplugin.generation.beans;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IPackageFragment;

public class InterceptorMetaInfo extends JavaClassMetaInfo {

    /**
     * A package prefix ending in a dot rather than a full type name; the two constants below and
     * getImports append simple type names to it.
     */
    private static final String INTERCEPTOR_INTERFACE = "de.hybris.platform.servicelayer.interceptor.";

    private static final String INTERCEPTOR_EXCEPTION = INTERCEPTOR_INTERFACE + "InterceptorException";

    private static final String INTERCEPTOR_INTERCEPTOR_CONTEXT = INTERCEPTOR_INTERFACE + "InterceptorContext";

    /**
     * Keys under which values appear in the map returned by getMetaInfoAsMap, so they must match
     * the names the template reads.
     */
    private static final String IMPLEMENTED_INTERCEPTOR_INTERFACE = "implementedInterceptorInterface";

    private static final String INTERCEPTOR_METHOD_NAME = "interceptorMethodName";

    private static final String PACKAGE_DELIMITER = ".";

    private static final String IMPORTS_VM_KEY = "imports";

    private static final String TARGET_VM_KEY = "target";

    private String implementedInterceptorInterface;

    private String interceptorMethodName;

    private String targetType;

    private String orderNumber;

    private String replacedInterceptor;

    private String targetTypeClass;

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

    public InterceptorMetaInfo(final JavaClassMetaInfo classToCopy) {
        super(classToCopy);
    }

    public InterceptorMetaInfo(final IPackageFragment packageFragment, final String className) {
        super(packageFragment, className);
    }

    public String getImplementedInterceptorInterface() {
        return implementedInterceptorInterface;
    }

    public void setImplementedInterceptorInterface(final String implementedInterceptorInterface) {
        this.implementedInterceptorInterface = implementedInterceptorInterface;
    }

    public void setInterceptorMethodName(final String interceptorMethodName) {
        this.interceptorMethodName = interceptorMethodName;
    }

    public String getInterceptorMethodName() {
        return interceptorMethodName;
    }

    @Override
    public Map<String, Object> getMetaInfoAsMap() {
        Map<String, Object> map = super.getMetaInfoAsMap();
        map.put(IMPLEMENTED_INTERCEPTOR_INTERFACE, implementedInterceptorInterface);
        map.put(INTERCEPTOR_METHOD_NAME, interceptorMethodName);
        map.put(IMPORTS_VM_KEY, getImports());
        // The template gets only the simple name, for example "com.acme.Foo" becomes "Foo", while
        // the qualified name goes into the imports.
        map.put(TARGET_VM_KEY, getShortClassName(targetTypeClass));
        return map;
    }

    private Set<String> getImports() {
        Set<String> imports = new HashSet<>();
        // Only a qualified name needs an import; a simple name such as "Foo" or an empty string
        // adds none.
        if (!targetTypeClass.isEmpty() && targetTypeClass.contains(PACKAGE_DELIMITER)) {
            imports.add(targetTypeClass);
        }
        imports.add(INTERCEPTOR_INTERCEPTOR_CONTEXT);
        imports.add(INTERCEPTOR_EXCEPTION);
        // For example an interface value of "ValidateInterceptor" yields the prefix followed by
        // "ValidateInterceptor". The HashSet drops duplicates and keeps no order.
        imports.add(INTERCEPTOR_INTERFACE + implementedInterceptorInterface);
        return imports;
    }

    /**
     * Takes the text after the last dot, so "a.b.C" gives "C"; a name with no dot, or an empty
     * one, is returned unchanged.
     */
    private String getShortClassName(final String name) {
        if (!name.isEmpty() && name.contains(PACKAGE_DELIMITER)) {
            return name.substring(name.lastIndexOf(PACKAGE_DELIMITER) + 1);
        } else {
            return name;
        }
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetClass) {
        this.targetType = targetClass;
    }

    public String getTargetTypeClass() {
        return targetTypeClass;
    }

    public void setTargetTypeClass(String targetTypeClass) {
        this.targetTypeClass = targetTypeClass;
    }

}
