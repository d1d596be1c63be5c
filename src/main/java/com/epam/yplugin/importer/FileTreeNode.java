/*
 * A tree of files for a checkbox tree viewer. Each node wraps a File, takes its display name from
 * the file name and holds a mutable list of child nodes. Both lookup by name and recursive
 * checking walk the subtree depth-first, visiting a parent before its children.
 */
package com.epam.yplugin.importer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;

public class FileTreeNode {
	protected File file;
	private List children;
	private String name;

	public FileTreeNode(File file) {
		this(file, new ArrayList());
	}

	/**
	 * The given list is kept as is, not copied, so addChild and the caller's own changes to that
	 * list affect each other.
	 */
	public FileTreeNode(File file, List children) {
		setFile(file);
		this.children = children;
	}

	/**
	 * Applies the same checked state to this node and its whole subtree. extensions is only
	 * passed down.
	 */
	public void setCheckedRecursive(CheckboxTreeViewer viewer,
			boolean checked, Collection extensions) {
		viewer.setChecked(this, checked);
		for(Iterator iter = children.iterator(); iter.hasNext(); ) {
			FileTreeNode node = (FileTreeNode) iter.next();
			node.setCheckedRecursive(viewer, checked, extensions);
		}
	}

	/**
	 * Returns the first node whose name equals the argument, checking this node before its
	 * children, or null if none matches; a null argument throws NullPointerException.
	 */
	public FileTreeNode findByName(String name) {
		if(name.equals(getName())) {
			return this;
		}

		for(Iterator iter = children.iterator(); iter.hasNext(); ) {
			FileTreeNode node = (FileTreeNode) iter.next();
			FileTreeNode matchedNode = node.findByName(name);
			if(matchedNode != null) {
				return matchedNode;
			}
		}
		return null;
	}

	protected void setFile(File file) {
		this.file = file;
		setName(file.getName());
	}


	protected void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getParentName() {
		return file.getParentFile().getName();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public FileTreeNode[] getChildren() {
		return (FileTreeNode[]) children.toArray(new FileTreeNode[children.size()]);
	}

	@Override
	public int hashCode() {
		//Nodes are hashed by name.
		return getName().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		if(this == o) {
			return true;
		}
		if(!(o instanceof FileTreeNode) ) {
			return false;
		}
		FileTreeNode peer = (FileTreeNode) o;
		// Equality compares the wrapped files while hashCode uses the name; equal files have equal
		// names, so equal nodes hash alike.
		return file.equals(peer.file);
	}

	public void addChild(FileTreeNode child) {
		children.add(child);
	}
}
