package com.epam.yplugin.importer.wizard;

import com.epam.yplugin.importer.FileTreeNode;

import org.eclipse.jface.viewers.LabelProvider;

public class ExtensionLabelProvider extends LabelProvider {

	protected ExtensionLabelProvider() {}

	/**
	 * Uses getName for tree nodes and an empty label for anything else.
	 */
	public String getText(Object element) {
		String text = "";
		if (element instanceof FileTreeNode) {
			text = ((FileTreeNode) element).getName();
		}
		return text;
	}
}
