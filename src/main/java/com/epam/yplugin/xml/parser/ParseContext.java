/*
 * Mutable state shared by one SpringXmlHandler and all its element handlers for a single parse,
 * holding both the results and the stacks that track position in the document.
 */
package com.epam.yplugin.xml.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IResource;

public class ParseContext {

	/**
	 * Collected BeanDefinitions, in the order their end tags are reached.
	 */
	private List beans = new ArrayList();
	/**
	 * Names of open handled tags.
	 */
	private Stack elements = new Stack();
	/**
	 * Tags inside the skipped subtree, its root included.
	 */
	private Stack names = new Stack();
	/**
	 * Definitions under construction: a BeanDefinition, possibly with a PropertyDefinition above
	 * it.
	 */
	private Stack nodes = new Stack();
	private boolean nested = false;
	private String rootName;
	/**
	 * Refs of the current list; replaced by a new list at every list start.
	 */
	private List listValues = new ArrayList();
	private IResource resource;
	/**
	 * Maps a bean name to the List of its alias strings.
	 */
	private Map aliases = new HashMap();

	public boolean isNested() {
		return nested;
	}

	public void setNested(boolean nested) {
		this.nested = nested;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public List getBeans() {
		return beans;
	}

	public void setBeans(List beans) {
		this.beans = beans;
	}

	public Stack getElements() {
		return elements;
	}

	public void setElements(Stack elements) {
		this.elements = elements;
	}

	public Stack getNames() {
		return names;
	}

	public void setNames(Stack names) {
		this.names = names;
	}

	public Stack getNodes() {
		return nodes;
	}

	public void setNodes(Stack nodes) {
		this.nodes = nodes;
	}

	public List getListValues() {
		return listValues;
	}

	public void setListValues(List listValues) {
		this.listValues = listValues;
	}

	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

	public Map getAliases() {
		return aliases;
	}

	public void setAliases(Map aliases) {
		this.aliases = aliases;
	}
}
