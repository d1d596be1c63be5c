package com.epam.yplugin.impex.editor.listeners;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

/**
 * Delta visitor that collects -items.xml files whose content was changed.
 * <p>
 * On {@link #visit(IResourceDelta)}, method checks if the type of IResource is
 * -items.xml type and adds that it was changed.
 */
class ItemsXmlDeltaVisitor implements IResourceDeltaVisitor {

    private final List changedItems = new ArrayList();

    /**
     * Visit the given delta and check if it was changed with -items.xml.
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
        // The suffix match is case-sensitive: "core-items.xml" matches, "core-items.XML" does not.
        if (res.getType() == IResource.FILE
                && res.getName().endsWith("-items.xml")) {
            changedItems.add(res);
        }
        return true;
    }

    public List getItems() {
        return changedItems;
    }
}
