/*
 * Background job that PopupShell schedules with a delay. When it runs, it asks its owner to hide;
 * hidePopup posts that to the UI thread because run executes on a worker.
 */
package com.epam.yplugin.log.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that mark pop up window as hidden
 */
class PopupHideJob extends Job {
    final PopupShell owner;

    PopupHideJob(final PopupShell parent, final String name) {
        super(name);
        owner = parent;
    }

    @Override
    protected IStatus run( final IProgressMonitor monitor) {
        owner.hidePopup();
        return Status.OK_STATUS;
    }
}
