/*
 * Eclipse import wizard with a single ImportPage. On finish it takes the page's checked nodes and
 * runs a ProjectImporter on them under a progress monitor. init ignores the workbench and the
 * selection.
 */
package com.epam.yplugin.importer.wizard;

import com.epam.yplugin.importer.ProjectImporter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportWizard extends Wizard implements IImportWizard {
	private static final String windowTitle = "Import";
	protected ImportPage page;

	public ImportWizard() {
		super();
		setWindowTitle(windowTitle);
		// Needed so that the container can show progress for the scans in ImportPage and for the
		// import here.
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		// The window title also serves as the page name.
		page = new ImportPage(windowTitle);
		addPage(page);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {}

	/**
	 * Runs the import forked and cancelable. A failure is shown and returns false, which keeps
	 * the wizard open.
	 */
	public boolean performFinish() {
		// Records path history before importing, so the history is saved even if the import fails.
		List projects = page.getSelectedProjects();
		try {
			getContainer().run(true, true, new ProjectImporter(projects));
			return true;
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
			// An InterruptedException shows no dialog but still returns false.
			if (e instanceof InvocationTargetException) {
				Throwable cause = ((InvocationTargetException) e).getTargetException();
				MessageDialog.openError(getShell(), windowTitle,
						cause.getMessage() != null ? cause.getMessage() : cause.toString());
			}
			return false;
		}
	}
}
