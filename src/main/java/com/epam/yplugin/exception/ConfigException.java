/*
 * Unchecked exception that the generation code throws to wrap I/O failures; its constructors
 * simply pass their arguments to the matching RuntimeException constructors.
 */
package com.epam.yplugin.exception;

public class ConfigException extends RuntimeException {
	public ConfigException() {
	}
	public ConfigException(String message) {
		super(message);
	}
	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
	public ConfigException(Throwable cause) {
		super(cause);
	}
	public ConfigException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
