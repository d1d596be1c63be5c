/*
 * Listens to workspace resource change events and schedules a type system items search when any
 * project was added, removed, or had its description changed. A delta visitor walks the whole
 * delta tree and collects the matching projects. Only whether that list is empty matters, so one
 * search is scheduled per event however many projects changed. If visiting throws, the exception
 * is swallowed, with a log entry only in debug mode, and projects collected before the failure
 * still trigger the search.
 */
package com.epam.yplugin.impex.editor.event;

import com.epam.yplugin.Activator;
import com.epam.yplugin.typesystem.TypeSystemJobsScheduler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

public class ProjectChangeListener implements IResourceChangeListener {
    private static final SimpleLog LOG = new SimpleLog(ProjectChangeListener.class.getName());

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // Events that carry no delta have nothing to visit and are ignored.
        if (event == null || event.getDelta() == null) {
            return;
        }

        IResourceDelta delta = event.getDelta();
        ProjectDeltaVisitor visitor = new ProjectDeltaVisitor();

        // On failure the visitor keeps whatever it collected so far, and the check below still
        // uses it.
        try {
            delta.accept(visitor);
        } catch (Exception exc) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not visit delta resources in ProjectChangeListener.");
            }
        }

        // One scheduling call per event, e.g. importing three projects at once schedules a single
        // search.
        if (!visitor.getChangedResources().isEmpty()) {
            TypeSystemJobsScheduler.scheduleItemsSearch();
        }
    }

    private static class ProjectDeltaVisitor implements IResourceDeltaVisitor {
        private final List<IResource> changedResources = new ArrayList<>();

        @Override
        public boolean visit(IResourceDelta delta) {
            IResource resource = delta.getResource();

            if (resource.getType() == IResource.PROJECT) {
                // The DESCRIPTION flag marks a changed project description, which is where project
                // natures live.
                boolean isNatureChange = (delta.getFlags() & IResourceDelta.DESCRIPTION) > 0;
                boolean isProjectChange =
                    (delta.getKind() == IResourceDelta.ADDED) || (delta.getKind() == IResourceDelta.REMOVED);

                if (isNatureChange || isProjectChange) {
                    changedResources.add(resource);
                }
            }

            // Always true so the walk descends from the workspace root into its projects and past
            // them.
            return true;
        }

        public List<IResource> getChangedResources() {
            return changedResources;
        }
    }
}
