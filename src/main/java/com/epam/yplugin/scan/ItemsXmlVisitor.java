package com.epam.yplugin.scan;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;

/**
 * Walks workspace resource proxies and appends each file whose name ends with the suffix to a
 * concurrent deque, in visit order. Derived folders are pruned along with their subtrees, while
 * other containers return true so the walk continues into them.
 */
public class ItemsXmlVisitor implements IResourceProxyVisitor {

	private static final String ITEMS_SUFFIX = "-items.xml";
	protected Deque foundResources = new ConcurrentLinkedDeque();

	@Override
	public boolean visit(IResourceProxy proxy) {
		IResource resource = proxy.requestResource();
		if (resource.getType() == IResource.FOLDER && resource.isDerived()) {
			// Returning false here skips everything beneath this folder.
			return false;
		}
		if (resource.getType() == IResource.FILE) {
			if (matchesItemsFile(resource)) {
				foundResources.addLast(resource);
			}
			return false;
		}
		return true;
	}

	public boolean matchesItemsFile(IResource resource) {
		String name = resource.getName();
		// For example, core-items.xml matches, but items.xml does not, because it lacks the
		// leading hyphen.
		return name.endsWith(getSuffix());
	}

	public Deque getFoundResources() {
		return foundResources;
	}

	protected String getSuffix() {
		return ITEMS_SUFFIX;
	}

	public void clearFoundResources() {
		foundResources.clear();
	}
}
