/*
 * Tree node over a file path for a checkbox tree, with a display name taken from the file's name
 * and a mutable list of child nodes. Checking a node checks its whole subtree, and lookups by
 * display name walk the tree depth first. Subclasses customise construction through the
 * parseInfoFromFileInConstructor hook, which the constructor calls before the child list is set.
 */
package com.epam.yplugin.extensionloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;

public class HierarchicalElement {
	protected File path;
	private List<HierarchicalElement> childrens;
	private String displayName;
	public HierarchicalElement(File path) {
		this(path,new ArrayList<>());
	}
	public HierarchicalElement(File path,List<HierarchicalElement> childrens) {
		// The hook runs inside the constructor, before any subclass field initialisers, so
		// overrides must not rely on fields that have initialisers.
		parseInfoFromFileInConstructor(path);
		this.childrens=childrens;
	}
	
	/**
	 * Sets every node in this subtree to the same state; the collection argument is only passed
	 * down so subclasses can use it.
	 */
	public void checkState(CheckboxTreeViewer projectsList,boolean checked,Collection<HierarchicalElement> hierarchicalElements) {
		projectsList.setChecked(this, checked);
		for(HierarchicalElement element:childrens){
			element.checkState(projectsList, checked, hierarchicalElements);
		}
	}
	
	/**
	 * Pre-order search: this node first, then each child's subtree in list order, returning the
	 * first match or null.
	 */
	public HierarchicalElement getHierarhyElementByName(String name) {
		if(name.equals(getDisplayName())){
			return this;
		}
		for(HierarchicalElement element:childrens){
			HierarchicalElement neededElement=element.getHierarhyElementByName(name);
			if(neededElement!=null){
				return neededElement;
			}
		}
		return null;
	}
	
	protected void parseInfoFromFileInConstructor(File path) {
		this.path=path;
		setDisplayName(path.getName());
	}
	protected void setDisplayName(String name) {
		this.displayName=name;
	}
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Name of the folder that contains path, e.g. "custom" for .../bin/custom/myext.
	 */
	public String getParentName() {
		return this.path.getParentFile().getName();
	}
	public boolean hasChildredn() {
		return !childrens.isEmpty();
	}
	public HierarchicalElement[] getChildrens() {
		return childrens.toArray(new HierarchicalElement[childrens.size()]);
	}
	
	/**
	 * Hash uses the display name while equals uses the path; equal paths give equal names, so the
	 * two stay consistent.
	 */
	@Override
	public int hashCode() {
		return getDisplayName().hashCode();
	}
	
	@Override
	public boolean equals(Object oth) {
		if(oth==null){
			return false;
		} 
		if(this==oth){
			return true;
		}
		if((oth instanceof HierarchicalElement) && path.equals(((HierarchicalElement) oth).path)){
			return true;
		}
		return false;
	}
	public void addToChildren(HierarchicalElement record) {
		childrens.add(record);
		
	}
	
	

}
