/*
 * When its button is selected, switches to folder mode: setSourceMode(false) enables the folder
 * combo and browse button and disables the file controls.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanModeListener extends SelectionAdapter {
	final ImportPage page;

	ScanModeListener(ImportPage importPage) {
		this.page = importPage;
	}

	public void widgetSelected(SelectionEvent event) {
		page.setSourceMode(false);
	}
}
