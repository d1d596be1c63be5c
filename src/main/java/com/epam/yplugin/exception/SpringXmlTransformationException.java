/*
 * An unchecked exception for transformation errors; it can be built from a cause, a message, or
 * both.
 */
package com.epam.yplugin.exception;

public class SpringXmlTransformationException extends RuntimeException {

    public SpringXmlTransformationException(Throwable cause) {
        super(cause);
    }

    public SpringXmlTransformationException(String message) {
        super(message);
    }

    public SpringXmlTransformationException(String message, Throwable cause) {
        super(message, cause);
    }
}
