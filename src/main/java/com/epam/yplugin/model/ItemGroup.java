/*
 * Holds a named group of ProjectItem objects with a description, plus a set of workspace resources
 * that lives only at runtime and is not serialized. Equality and hashing use only the name and the
 * item set, not the description or the resources.
 */
package com.epam.yplugin.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;

public class ItemGroup implements Serializable {

	private static final long serialVersionUID = -6917725307048716600L;
	private String name;
	private Set<ProjectItem> items = new HashSet<>();
	/**
	 * Transient, so serialization skips it, and after deserialization it would be null until
	 * readObject gives it a fresh empty set.
	 */
	private transient Set resources = new HashSet();
	private String description;

	public ItemGroup(String name) {
		this.name = name;
	}

	/**
	 * Restores name, items and description first, then replaces the null transient set so that
	 * addResource does not throw a NullPointerException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		resources = new HashSet();
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the field itself, so adding to it changes this group's equality and hash code.
	 */
	public Set<ProjectItem> getItems() {
		return items;
	}

	public void setItems(Set<ProjectItem> items) {
		this.items = items;
	}

	public void addItem(ProjectItem item) {
		items.add(item);
	}

	public Set getResources() {
		return resources;
	}

	public void addResource(IResource resource) {
		resources.add(resource);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int hashCode() {
		// The result is 31 * (31 * 1 + itemsHash) + nameHash, with a null field counting as 0.
		// Because it depends on the item set, changing the items while this group is stored in a
		// hash-based collection leaves it in the wrong bucket.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((items == null) ? 0 : items.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		ItemGroup other = (ItemGroup) obj;
		if (items == null) {
			if (other.items != null) {
				return false;
			}
		} else if (!items.equals(other.items)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

}
