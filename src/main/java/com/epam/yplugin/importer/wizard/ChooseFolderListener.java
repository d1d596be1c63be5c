/*
 * When its browse button is selected, opens the page's directory chooser through chooseFolder,
 * which loads the chosen folder.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChooseFolderListener extends SelectionAdapter {
	final ImportPage page;

	ChooseFolderListener(ImportPage importPage) {
		this.page = importPage;
	}

	public void widgetSelected(SelectionEvent event) {
		page.chooseFolder();
	}
}
