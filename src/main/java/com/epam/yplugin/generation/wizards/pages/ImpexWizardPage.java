/*
 * Wizard page for a new impex file: it fixes the file extension to impex and uses the page name as
 * the label of the file name field.
 */
package com.epam.yplugin.generation.wizards.pages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class ImpexWizardPage extends WizardNewFileCreationPage {
	
	private String pageName;
	
	public ImpexWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
		this.setFileExtension("impex");
		this.pageName = pageName;
	}

	@Override
	protected String getNewFileLabel() {
		return pageName;
	}
}
