/*
 * Feeds the checkbox tree from the page. getElements takes the roots from getItems and caches
 * them, and getChildren and hasChildren delegate to FileTreeNode. getParent searches only those
 * cached roots by name, so it depends on getElements having run and finds parents only among
 * top-level nodes.
 */
package com.epam.yplugin.importer.wizard;

import com.epam.yplugin.importer.FileTreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class ExtensionContentProvider implements ITreeContentProvider {
	private Object[] cachedElements;
	final AbstractImportPage page;

	protected ExtensionContentProvider(AbstractImportPage importPage) {
		this.page = importPage;
	}

	public Object[] getElements(Object element) {
		cachedElements = page.getItems();
		return cachedElements;
	}

	public Object[] getChildren(Object element) {
		if (element instanceof FileTreeNode) {
			return ((FileTreeNode) element).getChildren();
		} else {
			return null;
		}

	}

	public Object getParent(Object element) {
		if (element instanceof FileTreeNode) {
			String parentName = ((FileTreeNode) element).getParentName(); 
			for (Object o : cachedElements)  {
				if (o instanceof FileTreeNode && parentName.equals(((FileTreeNode) o).getName())) {
					return o;
				}
			}
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof FileTreeNode) {
			return ((FileTreeNode) element).hasChildren();
		} else {
			return false;
		}

	}
}
