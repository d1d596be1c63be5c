/*
 * Base wizard that creates one Java class from a Velocity template named by the subclass. init
 * asks the subclass for its page and seeds the page's source folder from the selection. addPages
 * then adds that page, so init must run before addPages. performFinish reads the page's meta-info,
 * runs ClassGenerationRunnable in a forked, cancellable container, and then calls the
 * addXmlDefinition hook, which subclasses override to register the class in XML.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.exception.SpringXmlParseException;
import com.epam.yplugin.generation.beans.JavaClassMetaInfo;
import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.runnable.ClassGenerationRunnable;
import com.epam.yplugin.generation.wizards.pages.AbstractNewHybrisClassWizardPage;
import com.epam.yplugin.utils.SpringResourceUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractNewHybrisClassWizard extends Wizard implements INewWizard {
    private AbstractNewHybrisClassWizardPage page;
    private String templateName;

    public AbstractNewHybrisClassWizardPage getPage() {
        return page;
    }

    public AbstractNewHybrisClassWizard(String templateName) {
        this.templateName = templateName;
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        addPage(page);
        // Clears back navigation, so the single page has no previous page.
        page.setPreviousPage(null);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        page = getHybrisClassSpecificWizardPage();
        page.initSourceFolderFromSelection(selection);
    }

    protected abstract AbstractNewHybrisClassWizardPage getHybrisClassSpecificWizardPage();

    @Override
    public boolean performFinish() {
        try {
            JavaClassMetaInfo classMetaInfo = page.getNewJavaClassMetaInfo();
            ClassGenerationRunnable runnable =
                    new ClassGenerationRunnable(classMetaInfo, getShell(), templateName);
            // fork is true and cancel is true; the call blocks until the runnable ends.
            getContainer().run(true, true, runnable);
            // Runs only after the file has been written; an InvocationTargetException from it goes
            // to the same error dialog.
            addXmlDefinition();
            return true;
        } catch (InvocationTargetException e) {
            handleFinishException(getShell(), e);
            return false;
        } catch (InterruptedException e) {
            // Cancelling generation returns false, which keeps the wizard open.
            return false;
        }
    }

    /**
     * Does nothing by default, so wizards that need no XML registration can leave it alone.
     */
    protected void addXmlDefinition() throws InvocationTargetException {
    }

    /**
     * True when the bean's resource equals the resource of any exception from the most recent
     * Spring XML parse; an empty exception list gives false.
     */
    protected boolean isInvalidResource(BeanDefinition bean) {
        for (SpringXmlParseException ex :
                SpringResourceUtils.getInstance().getLastParsingExceptions()) {
            if (ex.getResource().equals(bean.getResource())) {
                return true;
            }
        }
        return false;
    }

    protected void handleFinishException(Shell shell, InvocationTargetException e) {
        MessageDialog.openError(getShell(), getErrorWindowTitle(), e.getMessage());
    }

    protected abstract String getErrorWindowTitle();
}
