package com.epam.yplugin.impex.editor.listeners;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

/**
 * The Class ProjectDeltaVisitor.
 */
class ProjectDeltaVisitor implements IResourceDeltaVisitor {

    private final List changedResources = new ArrayList();

    /**
     * Visit the delta tree to identify changed resources in the project.
     * 
     * @param delta
     *            the delta resource, not <code>null</code>.
     * @return true, if function was completed normally.
     * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
     */
    public boolean visit(final IResourceDelta delta) {
        IResource res = delta.getResource();
        // Only project-level deltas are recorded. Children are still visited because true is
        // returned, but their resources never match.
        if (res.getType() == IResource.PROJECT) {
            // The OPEN flag is set both when a project is opened and when it is closed.
            boolean openedOrClosed = (delta.getFlags()
                    & IResourceDelta.OPEN) > 0;
            boolean addedOrRemoved = delta.getKind() == IResourceDelta.ADDED
                    || delta.getKind() == IResourceDelta.REMOVED;
            if (openedOrClosed || addedOrRemoved) {
                changedResources.add(res);
            }
        }
        return true;
    }

    public List getChangedResources() {
        return changedResources;
    }
}
