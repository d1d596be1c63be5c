/*
 * Reloads extensions from the current selectedPath through onPathChanged, which rescans the disk
 * and checks every node again.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RescanListener extends SelectionAdapter {
	final ImportPage page;

	RescanListener(ImportPage importPage) {
		this.page = importPage;
	}

	public void widgetSelected(SelectionEvent event) {
		page.onPathChanged();
	}
}
