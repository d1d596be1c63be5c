/*
 * Offers a wizard that creates a module. When local extensions are configured it shows one
 * ModuleWizardPage, and on Finish it builds a module description from that page and runs
 * ModuleGenerationJob in a forked, cancellable container. Any exception, including cancellation,
 * is shown in an error dialog built from that exception, and the wizard then closes.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.generation.ModuleGenerationJob;
import com.epam.yplugin.generation.ExtensionScanner;
import com.epam.yplugin.wizard.ModuleWizardPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ModuleWizard extends Wizard implements INewWizard {

    private static final String CREATE_PAGE_DESCRIPTION = "Create New Module";

    private static final String PAGE_TITLE = "New Module";

    private final ModuleWizardPage page = new ModuleWizardPage(CREATE_PAGE_DESCRIPTION);

    public ModuleWizard() {
        // Asks the container for a progress monitor, so the generation job can report progress.
        setNeedsProgressMonitor(true);
    }

    @Override
    public String getWindowTitle() {
        return PAGE_TITLE;
    }

    @Override
    public void addPages() {
        // Without configured local extensions no page is added, and only an information message
        // appears.
        if(ExtensionScanner.isLocalExtensionsConfigured()) {
            addPage(page);
        }
        else {
            MessageDialog.openInformation(getShell(),
                "Module Generation",
                "Please, check that platform and config extensions are imported to your workspace");
        }
    }

    @Override
    public boolean performFinish() {
        try {
            // fork=true runs the job off the UI thread. Failures thrown by the job arrive wrapped
            // in InvocationTargetException.
            getContainer().run(true, true, new ModuleGenerationJob(page.buildModule()));
        }
        catch (Exception e) {
            ErrorDialog.openError(
                getShell(),
                "Error",
                "This is an error",
                buildErrorStatus(e)
            );
        }
        // Returns true even after an error, so the wizard closes once the dialog is dismissed.
        return true;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    private MultiStatus buildErrorStatus(Throwable exception) {
        List<IStatus> statuses = new ArrayList<>();
        // For an InvocationTargetException, the child status takes the job failure's message. An
        // exception with no cause uses its own message.
        Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
        statuses.add(new Status(IStatus.ERROR, "com.epam.yplugin", cause.getMessage()));
        return new MultiStatus(
            "com.epam.yplugin",
            IStatus.ERROR,
            statuses.toArray(new Status[0]),
            exception.toString(),
            exception
        );
    }
}
