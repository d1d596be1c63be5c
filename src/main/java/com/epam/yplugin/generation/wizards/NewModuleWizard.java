/*
 * Wizard that generates a new module. addPages adds the page only when platform and config
 * extensions are present in the workspace; otherwise it shows an information dialog and adds no
 * page. performFinish runs ModuleGenerator with the page's meta-info in a forked, cancellable
 * container and reports any exception in an error dialog built by createMultiStatus.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.extension.ModuleGenerator;
import com.epam.yplugin.extension.manager.HybrisTemplateExtensionManager;
import com.epam.yplugin.generation.wizards.pages.NewModuleWizardPage;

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

public class NewModuleWizard extends Wizard implements INewWizard {

    private static final String CREATE_NEW_MODULE_WIZARD = "Create New Module";
    private static final String WINDOW_TITLE = "New Module";
    private final NewModuleWizardPage newModuleWizardPage;

    public NewModuleWizard() {
        // The page is created up front, so addPages only has to decide whether to show it.
        this.newModuleWizardPage = new NewModuleWizardPage(CREATE_NEW_MODULE_WIZARD);
        setNeedsProgressMonitor(true);
    }

    @Override
    public String getWindowTitle() {
        return WINDOW_TITLE;
    }

    @Override
    public void addPages() {
        if (HybrisTemplateExtensionManager.isPlatformAndConfigExtensionsExists()) {
            addPage(newModuleWizardPage);
        } else {
            MessageDialog.openInformation(getShell(), "Module Generation",
                "Please, check that platform and config extensions are imported to your workspace");
        }
    }

    @Override
    public boolean performFinish() {
        try {
            // Blocks until the generator completes; fork is true and cancel is true.
            getContainer().run(true, true, new ModuleGenerator(newModuleWizardPage.getExtensionMetaInfo()));
        } catch (Exception e) {
            // Any exception, including cancellation's InterruptedException, is reported here, and
            // the method still returns true, so the wizard closes.
            ErrorDialog.openError(getShell(), "Error", "This is an error", createMultiStatus(e));
        }

        return true;
    }

    /**
     * The workbench and selection are not needed; all input comes from the page.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {

    }

    /**
     * The cause's message, or the throwable's own message when it has no cause, becomes the child
     * status, and the full throwable goes into the detail.
     */
    private MultiStatus createMultiStatus(Throwable throwable) {
        List<Status> childStatuses = new ArrayList<>();
        // Generator failures arrive wrapped in InvocationTargetException, so the cause carries the
        // meaningful message.
        Throwable source = throwable.getCause() != null ? throwable.getCause() : throwable;
        childStatuses.add(new Status(IStatus.ERROR, "com.epam.yplugin", source.getMessage()));
        return new MultiStatus("com.epam.yplugin", IStatus.ERROR,
            childStatuses.toArray(new Status[]{}), throwable.toString(), throwable);
    }
}
