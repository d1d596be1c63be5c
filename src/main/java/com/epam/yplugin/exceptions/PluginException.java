package com.epam.yplugin.exceptions;

/**
 * The class PluginException is a general runtime exception of the plugin.
 */
public class PluginException extends RuntimeException {

	/**
	 * This exception is unchecked, so callers need not declare it. The message defaults to the
	 * cause's toString().
	 */
	public PluginException(Throwable cause) {
		super(cause);
	}

	public PluginException(String message) {
		super(message);
	}

	public PluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
