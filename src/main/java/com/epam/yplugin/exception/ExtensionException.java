/*
 * Unchecked exception with no state of its own; each constructor delegates to the RuntimeException
 * constructor taking the same parameters, so messages, causes and suppression behave as there.
 */
package com.epam.yplugin.exception;

public class ExtensionException extends RuntimeException {
	public ExtensionException() {
	}
	public ExtensionException(String message) {
		super(message);
	}
	public ExtensionException(String message, Throwable cause) {
		super(message, cause);
	}
	public ExtensionException(Throwable cause) {
		super(cause);
	}
	public ExtensionException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
