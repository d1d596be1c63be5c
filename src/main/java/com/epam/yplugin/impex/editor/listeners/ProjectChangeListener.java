package com.epam.yplugin.impex.editor.listeners;

import com.epam.yplugin.Activator;
import com.epam.yplugin.cache.JobRunner;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

/**
 * The listener for receiving projectChange events. Restarts the items job
 * when a project is added, removed, opened or closed.
 * 
 */
public class ProjectChangeListener implements IResourceChangeListener {

    private static final SimpleLog LOG = new SimpleLog(ProjectChangeListener.class.getName());

    /**
     * Notifies listener of a resource change
     * 
     * @param event
     *            The event that changed
     */
    public void resourceChanged(final IResourceChangeEvent event) {
        // Events without a delta carry no resource tree to inspect.
        if (event == null || event.getDelta() == null) {
            return;
        }
        IResourceDelta delta = event.getDelta();
        ProjectDeltaVisitor visitor = new ProjectDeltaVisitor();
        // A failure while visiting is swallowed. Projects collected before the failure still
        // trigger the job below.
        try {
            delta.accept(visitor);
        } catch (Exception e) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not visit delta resources in ProjectChangeListener.");
            }
        }

        // At most one job start per event, however many projects changed.
        if (!visitor.getChangedResources().isEmpty()) {
            JobRunner.startItemsJob();
        }
    }
}
