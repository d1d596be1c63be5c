package com.epam.yplugin.exceptions;

/**
 * The class PluginFailure represents a failure in the plugin.
 */
public class PluginFailure extends RuntimeException {

	/**
	 * Unchecked like PluginException, but it has no constructor taking both a message and a cause.
	 */
	public PluginFailure(String message) {
		super(message);
	}

	public PluginFailure(Throwable cause) {
		super(cause);
	}
}
