package com.epam.yplugin.exceptions;

import org.eclipse.core.resources.IResource;

/**
 * The ResourceException wraps a cause together with the {@link IResource}
 * that refers to the context where exception is thrown.
 */
public class ResourceException extends RuntimeException {

	private IResource resource;

	/**
	 * No message is set, so getMessage() comes from the cause. The resource is stored unchecked
	 * and may be null.
	 */
	public ResourceException(Throwable cause, IResource resource) {
		super(cause);
		this.resource = resource;
	}

	public IResource getResource() {
		return this.resource;
	}
}
