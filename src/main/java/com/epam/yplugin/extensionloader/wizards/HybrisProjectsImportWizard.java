/*
 * Import wizard with a single page that scans for projects. On finish it hands the page's checked
 * elements to a project importer, which runs in the wizard's container with progress shown.
 */
package com.epam.yplugin.extensionloader.wizards;

import com.epam.yplugin.extensionloader.ProjectImporter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Basic wizard for projects importing
 *
 */
public class HybrisProjectsImportWizard extends Wizard implements IImportWizard {

    private static final String IMPORT_HYBRIS_EXTENSIONS = "Import";
    protected HybrisProjectsImportWizardPage page;

    public HybrisProjectsImportWizard() {
        setWindowTitle(IMPORT_HYBRIS_EXTENSIONS);
        // Lets getContainer().run display a progress bar, both for the page's scans and for the
        // import.
        setNeedsProgressMonitor(true);
    }

    public void addPages() {
        page = new HybrisProjectsImportWizardPage(IMPORT_HYBRIS_EXTENSIONS);
        addPage(page);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public boolean performFinish() {
        List<Object> projectsToImport = page.getProjectsToImport();
        try {
            // Runs the import forked and cancelable. A failure inside the importer is shown in an
            // error dialog using its message, or its string form when the message is null; an
            // interruption gives no dialog. Returning false keeps the wizard open.
            getContainer().run(true, true, new ProjectImporter(projectsToImport));
        } catch (InvocationTargetException | InterruptedException e) {
            e.printStackTrace();
            if (e instanceof InvocationTargetException) {
                Throwable cause = ((InvocationTargetException) e).getTargetException();
                MessageDialog.openError(getShell(), IMPORT_HYBRIS_EXTENSIONS,
                        cause.getMessage() != null ? cause.getMessage() : cause.toString());
            }
            return false;
        }
        return true;
    }
}
