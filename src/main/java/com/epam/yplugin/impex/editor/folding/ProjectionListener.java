package com.epam.yplugin.impex.editor.folding;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

/**
 * Projection listener which delegates to projection state manager.
 */
final class ProjectionListener implements IProjectionListener {

    /** Projection viewer. */
    private ProjectionViewer viewer;

    /** The projection listener's owner - the folding manager instance. */
    final ImpexFoldingManager owner;

    /**
     * Creates a new projection listener.
     * 
     * @param owner
     *            manager instance
     * @param viewer
     *            projection viewer
     */
    public ProjectionListener(ImpexFoldingManager owner, ProjectionViewer viewer) {
        this.owner = owner;

        // Only the viewer is checked; owner is stored as given.
        Assert.isLegal(viewer != null);
        this.viewer = viewer;
        // Registers itself on construction; detach must be called to unregister.
        this.viewer.addProjectionListener(this);
    }

    /**
     * Detaches this listener from the viewer.
     */
    public void detach() {

        // Safe to call repeatedly, since the viewer reference is cleared after removal.
        if (viewer != null) {
            viewer.removeProjectionListener(this);
            viewer = null;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.source.projection.IProjectionListener#projectionEnabled()
     */
    public void projectionEnabled() {
        // The manager clears folding first, then recomputes it when an editor is installed.
        owner.onProjectionEnabled();
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.source.projection.IProjectionListener#projectionDisabled()
     */
    public void projectionDisabled() {
        owner.onProjectionDisabled();
    }

}
