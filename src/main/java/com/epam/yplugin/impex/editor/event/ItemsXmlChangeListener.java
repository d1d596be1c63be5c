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

/**
 * Schedules an items search whenever a file ending in "-items.xml" appears in the workspace or its
 * content changes.
 */
public class ItemsXmlChangeListener implements IResourceChangeListener {
    private static final SimpleLog LOG = new SimpleLog(ItemsXmlChangeListener.class.getName());

    private static final String ITEMS_XML_RESOURCE_SUFFIX = "-items.xml";

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        if (event == null || event.getDelta() == null) {
            return;
        }

        IResourceDelta delta = event.getDelta();
        ItemsXmlDeltaVisitor visitor = new ItemsXmlDeltaVisitor();

        try {
            // Failures while visiting are swallowed, and resources collected before the failure
            // still trigger the search.
            delta.accept(visitor);
        } catch (Exception exc) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not visit delta resources in ItemsXmlChangeListener.");
            }
        }

        // One search is scheduled per event, however many files changed.
        if (!visitor.getChangedResources().isEmpty()) {
            TypeSystemJobsScheduler.scheduleItemsSearch();
        }
    }

    private static class ItemsXmlDeltaVisitor implements IResourceDeltaVisitor {
        private final List<IResource> changedResources = new ArrayList<>();

        @Override
        public boolean visit(IResourceDelta delta) {
            // Returning true keeps descending, so files under changed folders are still reached.
            // A file that appears (e.g. when an imported project is refreshed in the background
            // after it was added) counts like one whose content changed.
            if (delta.getKind() != IResourceDelta.CHANGED && delta.getKind() != IResourceDelta.ADDED) {
                return true;
            }

            // Of the changed files, only content changes count; deltas without the CONTENT flag
            // are skipped.
            if (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) == 0) {
                return true;
            }

            IResource resource = delta.getResource();

            if (resource.getType() == IResource.FILE && resource.getName().endsWith(ITEMS_XML_RESOURCE_SUFFIX)) {
                changedResources.add(resource);
            }

            return true;
        }

        public List<IResource> getChangedResources() {
            return changedResources;
        }
    }
}
