/*
 * Attribute names used as keys into the maps built from parsed tags; lookups are exact and
 * case-sensitive, so prefixed or differently cased attributes do not match.
 */
package com.epam.yplugin.definition.model;

public interface BeanDefinitionKeys {
	String ID = "id";
	String NAME = "name";
	String BEAN = "bean";
	String CLASS = "class";
	String VALUE = "value";
	String MERGE = "merge";
	String ALIAS = "alias";
	String PARENT = "parent";
	String ABSTRACT = "abstract";
	String TYPE_CODE = "typeCode";
	String POPULATORS = "populators";
	String INTERCEPTOR = "interceptor";
	String ORDER = "order";
	String TARGET_CLASS = "targetClass";
	String REPLACED_INTERCEPTORS = "replacedInterceptors";
}
