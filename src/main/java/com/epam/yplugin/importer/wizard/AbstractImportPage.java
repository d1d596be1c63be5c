/*
 * Wizard page base whose subclasses supply the top-level tree elements through getItems, which
 * ExtensionContentProvider reads.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractImportPage extends WizardPage {

	protected AbstractImportPage(String pageName) {
		super(pageName);
	}
	
	abstract protected Object[] getItems();

}
