/*
 * When its button is selected, switches the page to file mode: the file combo and browse button
 * are enabled and the folder controls are disabled.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AnalyzeModeListener extends SelectionAdapter {
	final ImportPage page;

	AnalyzeModeListener(ImportPage importPage) {
		this.page = importPage;
	}

	public void widgetSelected(SelectionEvent event) {
		page.setSourceMode(true);
	}
}
