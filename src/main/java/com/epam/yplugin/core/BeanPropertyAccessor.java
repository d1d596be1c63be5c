/*
 * Finds bean accessors of a class by reflection. A getter is a public get-prefixed method with no
 * parameters, and a setter is a set-prefixed method with exactly one parameter. findMatchingGetter
 * pairs a setter with the get method for the same property suffix. It accepts that getter only
 * when the getter's return type can hold the setter's parameter type and is not a Collection.
 */
package com.epam.yplugin.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The class is to provide functionality to retrieve available setters and getters for bean property.
 */
public class BeanPropertyAccessor {
    private static final String GET_PREFIX = "get";
    private static final String SET_PREFIX = "set";
    private static final int PARAM_COUNT = 1;

    public Method findMatchingGetter(Method setter, Class clazz) {
        Method getter = findGetter(setter, clazz);
        // Example: setName(String) pairs with a getName() returning String or Object, but not with
        // one returning Integer.
        boolean assignable = getter != null &&
                getPropertyType(getter).isAssignableFrom(getParameterType(setter));
        // Collection-typed properties are rejected even when the types match, so a getItems()
        // returning List yields null.
        if (assignable && !Collection.class.isAssignableFrom(getPropertyType(getter))) {
            return getter;
        }
        return null;

    }

    private Method findGetter(Method setter, Class<?> clazz) {
        Method getter = null;
        try {
            String getterName = GET_PREFIX + extractPropertyName(setter);
            // Any lookup failure, including a missing getter, leaves getter null; is-prefixed
            // boolean getters are never looked up.
            getter = clazz.getMethod(getterName, new Class<?>[]{});
        } catch (Exception ignored) {
        }
        return getter;
    }

    private String extractPropertyName(Method setter) {
        String setterName = setter.getName();
        // Drops the three-letter set prefix and keeps the case, so setFirstName gives FirstName
        // and then getFirstName.
        return setterName.substring(3);
    }

    public Class getPropertyType(Method method) {
        return method.getReturnType();
    }

    public Class getParameterType(Method setter) {
        Class<?>[] parameterTypes = setter.getParameterTypes();
        // Assumes at least one parameter; a method with none throws
        // ArrayIndexOutOfBoundsException.
        return parameterTypes[0];
    }

    public List getSetters(Class clazz) {
        return getMethods(clazz, SET_PREFIX);
    }

    public List getGetters(Class clazz) { return getMethods(clazz, GET_PREFIX); }

    private List<Method> getMethods(Class<?> clazz, String MethodPrefix) {
        List<Method> methods = new ArrayList<Method>();
        // getMethods includes inherited public methods, so getClass is also listed as a getter.
        for (Method method : clazz.getMethods()) {
            if (hasPrefix(method, MethodPrefix) && (GET_PREFIX.equals(MethodPrefix)
                    ? method.getParameterTypes().length == 0 : takesSingleParameter(method))) {
                methods.add(method);
            }
        }
        return methods;
    }

    private boolean hasPrefix(Method method, String prefix) {
        return method.getName().startsWith(prefix);
    }

    private boolean takesSingleParameter(Method method) {
        if (method.getParameterTypes().length == PARAM_COUNT) {
            return true;
        }
        return false;
    }

}
