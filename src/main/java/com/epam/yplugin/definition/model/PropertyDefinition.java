/*
 * Holds one parsed property tag: name and value come from their own attributes, any other
 * attributes sit in the map, and values receives the list contents set by ListTagHandler.
 */
package com.epam.yplugin.definition.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyDefinition {

    private String name;
	private String value;
	private Map attributes = new HashMap();
	/**
	 * Stays empty unless the property contains a list; then it holds one BeanDefinition per ref
	 * found directly in that list.
	 */
	private List values = new ArrayList();
	
	public String getAttribute(String name) {
		return (String)getAttributes().get(name);
	}
	
	public Map getAttributes() {
		return attributes;
	}
	
	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}
	
	public List getValues() {
		return values;
	}
	
	public void setValues(List values) {
		this.values = values;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
}
