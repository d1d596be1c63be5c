package com.epam.yplugin.impex.editor.folding;

import com.epam.yplugin.Activator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

/**
 * Listens for content changes of ImpEx files and reapplies their folding
 * state.
 */
class ImpexChangeListener implements IResourceChangeListener {

    /** Folding manager instance. */
    final ImpexFoldingManager owner;

    /**
     * Construct listener for a folding manager.
     * 
     * @param manager
     *            Folding manager instance
     */
    ImpexChangeListener(final ImpexFoldingManager manager) {
        // The manager is needed for its states map and for applyState.
        this.owner = manager;
    }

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
        ImpexChangeVisitor visitor = new ImpexChangeVisitor();
        try {
            // A failure while visiting is swallowed. Files collected before the failure are still
            // handled.
            delta.accept(visitor);
        } catch (Exception ex) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                ImpexFoldingManager.LOG
                        .error("Could not visit delta resources in ImpexChangeListener.");
            }
        }

        if (!visitor.getChangedImpexFiles().isEmpty()) {
            // Every changed ImpEx file is handled. Its state is looked up by file name,
            // the same key updateFolding stores under.
            for (int i = 0; i < visitor.getChangedImpexFiles().size(); i++) {
                FoldingState state = (FoldingState) owner.states.get(((IResource) visitor.getChangedImpexFiles().get(i)).getName());
                // Files never folded in an editor have no stored state.
                if (state != null) {
                    owner.applyState(state);
                }
            }
        }
    }
}
