/*
 * An unchecked exception that wraps a cause together with the workspace resource it concerns,
 * which callers can read back through getResource.
 */
package com.epam.yplugin.exception;

import org.eclipse.core.resources.IResource;

public class SpringXmlParseException extends RuntimeException {

    private IResource resource;

    public SpringXmlParseException(Throwable cause, IResource resource) {
        super(cause);
        this.resource = resource;
    }

    public IResource getResource() {
        return resource;
    }
}
