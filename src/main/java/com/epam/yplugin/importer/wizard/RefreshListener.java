/*
 * Reapplies the tree for the current extensions without rescanning. refreshTree checks every node
 * again, which is why ImportPage wires this listener to the select-all button.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

	final ImportPage page;

	RefreshListener(ImportPage importPage) {
		this.page = importPage;
	}

	public void widgetSelected(SelectionEvent event) {
		page.refreshTree();
	}
}
