/*
 * Wizard page for creating a file with the impex extension. The page name is also the label of the
 * file-name field, which is read when the page builds its controls.
 */
package com.epam.yplugin.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class ImpexFileCreationPage extends WizardNewFileCreationPage
{
	public ImpexFileCreationPage(String pageName, IStructuredSelection selection)
	{
		super(pageName, selection);
		setFileExtension("impex");
		this.fileName = pageName;
	}

	private String fileName;

	@Override
	protected String getNewFileLabel()
	{
		return fileName;
	}
}
