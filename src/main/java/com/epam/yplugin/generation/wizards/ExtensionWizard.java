/*
 * Wizard that collects an extension description on one page and runs ExtensionGenerationJob in the
 * wizard container. The page is added only when the local extension setup check passes. Otherwise
 * the user gets an information dialog and the wizard has no page. Failures from the job are shown
 * in an ErrorDialog built from a MultiStatus.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.generation.ExtensionGenerationJob;
import com.epam.yplugin.generation.ExtensionScanner;
import com.epam.yplugin.wizard.ExtensionWizardPage;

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

public class ExtensionWizard extends Wizard implements INewWizard {

    private static final String CREATE_PAGE_DESCRIPTION = "Create New Extension";

    private static final String PAGE_TITLE = "New Extension";

    /**
     * Created eagerly with the wizard and independent of init, which does nothing.
     */
    private final ExtensionWizardPage page = new ExtensionWizardPage(CREATE_PAGE_DESCRIPTION);

    public ExtensionWizard() {
        setNeedsProgressMonitor(true);
    }

    @Override
    public String getWindowTitle() {
        return PAGE_TITLE;
    }

    @Override
    public void addPages() {
        if(ExtensionScanner.isLocalExtensionsConfigured()) {
            addPage(page);
        }
        else {
            MessageDialog.openInformation(getShell(),
                "Extension Generation",
                "Please, check that platform and config extensions are imported to your workspace");
        }
    }

    @Override
    public boolean performFinish() {
        try {
            // The extension is built from the page on the UI thread before the job is forked.
            getContainer().run(true, true, new ExtensionGenerationJob(page.buildExtension()));
        }
        catch (Exception e) {
            ErrorDialog.openError(
                getShell(),
                "Error",
                "This is an error",
                buildErrorStatus(e)
            );
        }
        // Reached both after success and after the error dialog, so the wizard closes in either
        // case.
        return true;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * The single child status gives the detail line. The parent message is the exception's
     * toString, and the exception itself is attached for the dialog's details.
     */
    private MultiStatus buildErrorStatus(Throwable exception) {
        List<IStatus> statuses = new ArrayList<>();
        // The child status takes the cause's message, or the exception's own when it has no cause.
        // InvocationTargetException from the container carries the job's failure as its cause.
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
