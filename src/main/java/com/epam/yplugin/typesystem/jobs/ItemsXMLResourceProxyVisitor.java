/*
 * Resource proxy visitor that collects every workspace file whose name ends with the items suffix,
 * in visit order, and skips derived folders together with everything under them. Matches
 * accumulate across visits in one concurrent deque until clearResult is called. getResult returns
 * that live deque, not a copy.
 */
package com.epam.yplugin.typesystem.jobs;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;

public class ItemsXMLResourceProxyVisitor implements IResourceProxyVisitor {

    private static final String ITEMS_XML_RESOURCE_SUFFIX = "-items.xml";

    protected Deque<IResource> resources = new ConcurrentLinkedDeque<IResource>();

    public boolean visit(IResourceProxy proxy) {
        IResource resource = proxy.requestResource();
        // Returning false for a derived folder prunes its whole subtree from the walk.
        if (resource.getType() == IResource.FOLDER && resource.isDerived()) {
            return false;
        }

        // Files have no children, so returning false here only ends descent; any other resource
        // type returns true so the walk goes on into it.
        if (resource.getType() == IResource.FILE) {
            if (matchItem(resource)) {
                resources.addLast(resource);
            }
            return false;
        }

        return true;
    }

    public boolean matchItem(IResource resource) {
        // Compares the end of the bare name: "core-items.xml" matches, but a file named just
        // "items.xml" does not, because it lacks the leading hyphen.
        return resource.getName().endsWith(getResourceSuffix());
    }

    public Deque<IResource> getResult() {
        return resources;
    }

    /**
     * A subclass can override this to change which files match without touching visit.
     */
    protected String getResourceSuffix() {
        return ITEMS_XML_RESOURCE_SUFFIX;
    }

    public void clearResult() {
        this.resources.clear();
    }
}
