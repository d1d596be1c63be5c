package com.epam.yplugin.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
 * Describes one item by name and path, with an optional category, parent name and label, selected
 * and enabled flags, and a transient set of workspace resources. Equality and hashing use only
 * name and path, so two items that differ only in category or label count as the same element in a
 * HashSet. Deserialization ends in readResolve, which rebuilds the object through the constructor
 * so that the final resource set exists again.
 */
public class ProjectItem implements Serializable {

	private static final long serialVersionUID = -7845778940916008545L;
	private final String name;
	private String path;
	/**
	 * A final transient field cannot be assigned during deserialization, so it stays null on the
	 * read instance until readResolve swaps in a new object.
	 */
	private final transient Set resources = new HashSet();
	private final String category;
	private final String parentName;
	private String label;
	private boolean selected;
	private boolean enabled;

	public ProjectItem(String name, String path) {
		// Passes a null category, and the next constructor adds null parent name and null label.
		this(name, path, null);
	}

	public ProjectItem(String name, String path, String category) {
		this(name, path, category, null, null);
	}

	public ProjectItem(String name, String path, String category, String parentName, String label) {
		this.name = name;
		this.path = path;
		this.category = category;
		this.parentName = parentName;
		this.label = label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Path is part of equals and hashCode, so changing it on an item held in a HashSet, such as
	 * ItemGroup's items, leaves that item in the wrong bucket.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public Set getResources() {
		return resources;
	}

	public void addResource(IResource resource) {
		resources.add(resource);
	}

	public String getCategory() {
		return category;
	}

	/**
	 * True exactly when a non-null parent name was given to the five-argument constructor.
	 */
	public boolean hasParentName() {
		if (parentName != null) {
			return true;
		}
		return false;
	}

	public String getParentName() {
		return parentName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ProjectItem other = (ProjectItem) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (path == null) {
			if (other.path != null) {
				return false;
			}
		} else if (!path.equals(other.path)) {
			return false;
		}
		return true;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Copies the five constructor fields, then the two flags that the constructor does not take.
	 * The returned item starts with an empty resource set.
	 */
	private Object readResolve() {
		ProjectItem item = new ProjectItem(name, path, category, parentName, label);
		item.selected = selected;
		item.enabled = enabled;
		return item;
	}

}
