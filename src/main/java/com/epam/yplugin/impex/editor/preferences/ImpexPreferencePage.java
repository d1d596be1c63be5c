/*
 * Abstract base that can act as either a workbench preference page or a project property page,
 * with subclasses supplying the actual controls through createPageContent. setElement adapts the
 * given element to an IResource and keeps it as the IProject that getElement returns.
 * createContents wraps the subclass control in a zero-margin grid composite that fills the page.
 * Subclasses report validation results through setStatus or the listener from getStatusListener.
 * Each new status replaces the stored one and is applied to the page at once.
 */
package com.epam.yplugin.impex.editor.preferences;

import com.epam.yplugin.impex.editor.status.StatusListener;
import com.epam.yplugin.impex.editor.dialogs.StatusInfo;
import com.epam.yplugin.impex.editor.status.StatusUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;

/**
 * The page which contains all properties that can be defined in project
 * properties or in general preferences
 *
 */
public abstract class ImpexPreferencePage extends PreferencePage
        implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    private IStatus status = new StatusInfo();
    private IProject project;

    @Override
    public IAdaptable getElement() {
        return project;
    }

    @Override
    public void setElement(IAdaptable element) {
        // A null adapter result leaves project null, and a resource that is not an IProject makes
        // the cast throw ClassCastException.
        project = (IProject) element.getAdapter(IResource.class);
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    protected abstract Control createPageContent(Composite container);

    protected abstract String getPageName();

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.preference.PreferencePage#createDescriptionLabel(org
     * .eclipse.swt.widgets.Composite)
     */
    @Override
    protected Label createDescriptionLabel(Composite parent) {
        return super.createDescriptionLabel(parent);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite inner = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Zero margins let the subclass control line up with the page edges instead of being
        // indented a second time.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        inner.setLayout(layout);
        inner.setFont(parent.getFont());
        // Fill alignment with grab in both directions lets the subclass content take all the space
        // the page gives.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        createPageContent(inner).setLayoutData(data);
        // Runs after createPageContent so the dialog font reaches every control the subclass
        // created.
        Dialog.applyDialogFont(inner);
        return inner;
    }

    protected void setStatus(IStatus status) {
        this.status = status;
        updateStatus();
    }

    protected StatusListener getStatusListener() {
        // Each callback replaces the stored status and reapplies it, so only the latest report
        // counts.
        return this::setStatus;
    }

    protected void updateStatus() {
        applyStatus(status);
    }

    private void applyStatus(IStatus status) {
        // Only an ERROR severity marks the page invalid; warning and info statuses leave it valid
        // but are still shown through StatusUtil.
        setValid(!status.matches(IStatus.ERROR));
        StatusUtil.applyToPage(this, status);
    }

}
