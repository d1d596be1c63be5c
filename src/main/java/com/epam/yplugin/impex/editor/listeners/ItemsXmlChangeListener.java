/*
 * Reacts to workspace changes by walking the resource delta with a visitor that collects files
 * ending in "-items.xml" whose content changed, and starts the items job once when any are found.
 */
package com.epam.yplugin.impex.editor.listeners;

import com.epam.yplugin.Activator;
import com.epam.yplugin.cache.JobRunner;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

/**
 * The listener for receiving ItemsXmlChange events.
 * 
 */
public class ItemsXmlChangeListener implements IResourceChangeListener {

    private static final SimpleLog LOG = new SimpleLog(ItemsXmlChangeListener.class.getName());
    private static final String ITEMS_XML_SUFFIX = "-items.xml";
    /**
     * Notifies listener of a resource change
     * 
     * @param event
     *            The event that changed
     */
    public void resourceChanged(final IResourceChangeEvent event) {
        // An event without a delta has nothing to walk, so it is ignored.
        if (event == null || event.getDelta() == null) {
            return;
        }
        IResourceDelta delta = event.getDelta();
        ItemsXmlDeltaVisitor visitor = new ItemsXmlDeltaVisitor();
        try {
            delta.accept(visitor);
        } catch (Exception e) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not visit delta resources in ItemsXmlChangeListener.");
            }
        }

        if (!visitor.getItems().isEmpty()) {
            // One job start per event, however many matching files changed.
            JobRunner.startItemsJob();
        }
    }
}
