/*
 * Holds one parsed bean tag: its raw XML attributes, the property definitions collected under it,
 * an optional parent and the workspace resource it came from. Id, name and class are read straight
 * from the attribute map. When the bean has no class attribute, getClassName walks up the parent
 * chain and ends at java.lang.Object.
 */
package com.epam.yplugin.definition.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

public class BeanDefinition {

	private String alias;
	/**
	 * Keys are attribute names and values are read back as String, so a non-String value put here
	 * makes getAttribute throw ClassCastException.
	 */
	private Map attributes = new HashMap();
	private List properties = new ArrayList();
	private BeanDefinition parent;
	private IResource resource;
	
	public boolean hasAttribute(String key) {
		return getAttributes().containsKey(key);
	}
	
	/**
	 * An id attribute wins over name even when its value is empty, since only key presence is
	 * tested; the result is null when neither is present.
	 */
	public String getIdOrName() {
		String result = null;
		if (hasAttribute(BeanDefinitionKeys.ID)) {
			result = getAttribute(BeanDefinitionKeys.ID);
		} else if (hasAttribute(BeanDefinitionKeys.NAME)) {
			result = getAttribute(BeanDefinitionKeys.NAME);
		}
		return result;
	}
	
	public String getAttribute(String key) {
		return (String)getAttributes().get(key);
	}
	
	/**
	 * Returns the first match in list order, so of duplicate names only the earliest is found; a
	 * null name or no match gives null.
	 */
	public PropertyDefinition findProperty(String name) {
		for (Iterator it = properties.iterator(); it.hasNext();) {
			PropertyDefinition property = (PropertyDefinition) it.next();
			if (name != null && name.equals(property.getName())) {
				return property;
			}
		}
		return null;
	}
	
	public String getClassName() {
		if (hasAttribute(BeanDefinitionKeys.CLASS)) {
			return getAttribute(BeanDefinitionKeys.CLASS);
		}
		return resolveClassName();
	}

	/**
	 * For example, a bean without class whose parent has class="a.B" yields "a.B", and a chain
	 * with no class anywhere yields "java.lang.Object".
	 */
	private String resolveClassName() {
		if (getParent() != null) {
			return getParent().getClassName();
		}
		return Object.class.getName();
	}
	
	public Map getAttributes() {
		return attributes;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public List getProperties() {
		return properties;
	}

	public void setProperties(List properties) {
		this.properties = properties;
	}

	public BeanDefinition getParent() {
		return parent;
	}

	public void setParent(BeanDefinition parent) {
		this.parent = parent;
	}

	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
