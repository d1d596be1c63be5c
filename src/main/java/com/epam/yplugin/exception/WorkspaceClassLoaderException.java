/*
 * An unchecked exception that takes either a message or a cause.
 */
package com.epam.yplugin.exception;

public class WorkspaceClassLoaderException extends RuntimeException {

    public WorkspaceClassLoaderException(String message) {
        super(message);
    }

    public WorkspaceClassLoaderException(Throwable cause) {
        super(cause);
    }
}
