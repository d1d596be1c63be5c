/*
 * When its browse button is selected, opens the page's chooser for a localextensions.xml file
 * through chooseFile.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChooseFileListener extends SelectionAdapter {
	final ImportPage page;

	ChooseFileListener(ImportPage importPage) {
		this.page = importPage;
	}

	public void widgetSelected(SelectionEvent event) {
		page.chooseFile();
	}
}
