package com.epam.yplugin.impex.editor.folding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

/**
 * Delta visitor that collects ImpEx files whose content was changed.
 * <p>
 * On {@link #visit(IResourceDelta)}, method checks if the IResource type is
 * impex file and adds that it was changed.
 */
class ImpexChangeVisitor implements IResourceDeltaVisitor {

    private final List changedImpexFiles = new ArrayList();

    /**
     * Visit the given IResource delta and check for a content change of an
     * ImpEx file.
     * 
     * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
     */
    public boolean visit(IResourceDelta delta) {
        // Returning true keeps the traversal descending into children. Added and removed files
        // never count here.
        if (delta.getKind() != IResourceDelta.CHANGED) {
            return true;
        }
        // Only content changes count; changes that touch only markers or properties are skipped.
        if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) {
            return true;
        }
        IResource res = delta.getResource();
        // The suffix match is case-sensitive: "data.impex" matches, "data.IMPEX" does not.
        if (res.getType() == IResource.FILE
                && res.getName().endsWith(".impex")) {
            changedImpexFiles.add(res);
        }
        return true;
    }

    public List getChangedImpexFiles() {
        return changedImpexFiles;
    }
}
