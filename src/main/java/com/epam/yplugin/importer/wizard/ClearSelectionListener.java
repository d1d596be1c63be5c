/*
 * Unchecks every tree element and marks the page incomplete, so Finish stays disabled until
 * something is checked again. The loaded extensions are not changed.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

	final ImportPage page;

	ClearSelectionListener(ImportPage importPage) {
		this.page = importPage;
	}

	public void widgetSelected(SelectionEvent event) {
		page.tree.setCheckedElements(new Object[0]);
		page.setPageComplete(false);
	}
}
