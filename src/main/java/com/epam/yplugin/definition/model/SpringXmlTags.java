/*
 * Tag names used as handler registration keys, matched exactly against each SAX qualified name.
 */
package com.epam.yplugin.definition.model;

public interface SpringXmlTags {

	String PROPERTY = "property";
	String ALIAS = "alias";
	String BEANS = "beans";
	String BEAN = "bean";
	String LIST = "list";
	String REF = "ref";
}
