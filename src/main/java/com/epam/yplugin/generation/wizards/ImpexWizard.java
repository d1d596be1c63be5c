/*
 * Wizard that creates a new Impex file. init stores the workbench and selection and sets the
 * banner image. addPages builds the single ImpexWizardPage from that stored selection, so init
 * must come first. performFinish has the page create the file, reveals it in each open view or
 * editor that accepts a selection, and opens it in an editor on the active page.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.generation.wizards.pages.ImpexWizardPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.wizards.newresource.ResourceMessages;
import org.eclipse.ui.part.ISetSelectionTarget;

public class ImpexWizard extends Wizard implements INewWizard {

    public static final String WIZARD_ID =
            "com.epam.yplugin.generation.wizards.impex";
    private static final String CREATE_NEW = "Create New Impex file";
    private static final String WINDOW_TITLE = "New Impex File";

    private ImpexWizardPage wizardPage;
    private IWorkbench workbench;
    protected IStructuredSelection selection;

    @Override
    public void init(IWorkbench aWorkbench, IStructuredSelection currentSelection) {
        this.workbench = aWorkbench;
        this.selection = currentSelection;
        this.initializeDefaultPageImageDescriptor();
    }

    protected void initializeDefaultPageImageDescriptor() {
        // The banner image comes from the IDE plugin's shared image registry.
        ImageDescriptor desc = IDEWorkbenchPlugin.getIDEImageDescriptor("wizban/new_wiz.png");//$NON-NLS-1$
        setDefaultPageImageDescriptor(desc);
    }

    protected void selectAndReveal(IResource newResource) {
        selectAndReveal(newResource, this.getWorkbench().getActiveWorkbenchWindow());
    }

    /**
     * Both a null window and a null resource make this a no-op, as does a window with no active
     * page.
     */
    public static void selectAndReveal(IResource resource, IWorkbenchWindow window) {
        if (window != null && resource != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page == null) {
                return;
            }
            List<IWorkbenchPart> parts = new ArrayList<>();
            IViewReference[] viewReferences = page.getViewReferences();

            for (int i = 0; i < viewReferences.length; ++i) {
                // getPart(false) does not restore parts, so views that were never instantiated are
                // skipped.
                IWorkbenchPart part = viewReferences[i].getPart(false);
                if (part != null) {
                    parts.add(part);
                }
            }

            IEditorReference[] editorReferences = page.getEditorReferences();
            for (int i = 0; i < editorReferences.length; ++i) {
                // Editors are treated like views: only ones whose part already exists are
                // collected.
                if (editorReferences[i].getPart(false) != null) {
                    parts.add(editorReferences[i].getPart(false));
                }
            }

            StructuredSelection newSelection = new StructuredSelection(resource);
            Iterator<IWorkbenchPart> partItr = parts.iterator();

            while (partItr.hasNext()) {
                IWorkbenchPart part = partItr.next();
                // Only parts that adapt to ISetSelectionTarget receive the new selection; the
                // others are left as they are.
                ISetSelectionTarget target = Adapters.adapt(part, ISetSelectionTarget.class);
                if (target != null) {
                    // Each selectReveal is queued asynchronously on the display thread, so it runs
                    // after the current event finishes.
                    window.getShell().getDisplay().asyncExec(() -> {
                        target.selectReveal(newSelection);
                    });
                }
            }
        }
    }

    @Override
    public void addPages() {
        super.addPages();
        // getSelection returns what init stored, so the page starts from the user's selection.
        wizardPage = new ImpexWizardPage(CREATE_NEW, getSelection());
        wizardPage.setTitle(WINDOW_TITLE);
        wizardPage.setDescription(CREATE_NEW);
        addPage(wizardPage);
    }

    @Override
    public boolean performFinish() {
        IFile file = wizardPage.createNewFile();
        // A null result means the page failed to create the file; returning false keeps the wizard
        // open.
        if (file == null) {
            return false; // ie.- creation was unsuccessful
        }

        this.selectAndReveal(file);
        IWorkbenchWindow activeWindow =
                this.getWorkbench().getActiveWorkbenchWindow();

        try {
            // If there is no active window or page, the editor is not opened, but the wizard still
            // reports success.
            if (activeWindow != null) {
                IWorkbenchPage page = activeWindow.getActivePage();
                if (page != null) {
                    IDE.openEditor(page, file, true);
                }
            }
        } catch (PartInitException e) {
            // If the editor fails to open, an error dialog is shown; the file stays created and
            // the wizard still closes.
            DialogUtil.openError(activeWindow.getShell(),
                    ResourceMessages.FileResource_errorMessage,
                    e.getMessage(), e);
        }

        return true;
    }

    public String getWindowTitle() {
        return WINDOW_TITLE;
    }

    public IStructuredSelection getSelection() {
        return this.selection;
    }

    public IWorkbench getWorkbench() {
        return this.workbench;
    }
}
