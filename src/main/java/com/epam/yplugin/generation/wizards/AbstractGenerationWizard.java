/*
 * Shared skeleton for wizards that generate one Java class from a template. init builds the
 * subclass's page from the selection, so it must run before addPages. performFinish takes the
 * page's generator model and runs TemplateFileWriter forked and cancelable in the wizard
 * container. It then calls the afterFinish hook for follow-up work such as Spring registration.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.core.SpringResourceParser;
import com.epam.yplugin.exceptions.ResourceException;
import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.generation.file.TemplateFileWriter;
import com.epam.yplugin.codegen.generator.GeneratorBase;
import com.epam.yplugin.wizard.BaseNewTypeWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractGenerationWizard extends Wizard implements INewWizard {

    /**
     * Null until init runs.
     */
    private BaseNewTypeWizardPage page;

    private String templateName;

    public BaseNewTypeWizardPage getPage() {
        return page;
    }

    public AbstractGenerationWizard(String templateName) {
        this.templateName = templateName;
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        addPage(page);
        page.setPreviousPage(null);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        page = createPage();
        page.initFromSelection(selection);
    }

    protected abstract BaseNewTypeWizardPage createPage();

    @Override
    public boolean performFinish() {
        try {
            GeneratorBase model = page.getNewClassDescriptor();
            TemplateFileWriter worker = new TemplateFileWriter(model, getShell(), templateName);
            // The worker runs forked and cancelable; the call returns only after the worker
            // finishes, so afterFinish sees the written file.
            getContainer().run(true, true, worker);
            afterFinish();
        }
        catch (InvocationTargetException ex) {
            // Writer failures and any InvocationTargetException thrown by afterFinish both land
            // here; returning false keeps the wizard open.
            showError(getShell(), ex);
            return false;
        }
        catch (InterruptedException ex) {
            // Cancellation also keeps the wizard open, without showing a message.
            return false;
        }
        return true;
    }

    protected void afterFinish() {
    }

    /**
     * Returns true when the Spring resource parser has recorded an error for the same resource
     * that the bean is to be written into; subclasses then skip registration.
     */
    protected boolean isAlreadyDeclared(BeanDefinition beanDefinition) {
        for (ResourceException error : (List<ResourceException>) SpringResourceParser.getInstance().getParseErrors()) {
            if (error.getResource().equals(beanDefinition.getResource())) {
                return true;
            }
        }
        return false;
    }

    protected void showError(Shell shell, InvocationTargetException ex) {
        // Shows the wrapper's own message under the subclass's title.
        MessageDialog.openError(getShell(), getErrorTitle(), ex.getMessage());
    }

    protected abstract String getErrorTitle();
}
