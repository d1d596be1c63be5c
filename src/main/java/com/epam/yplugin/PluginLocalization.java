/*
 * Exposes localized messages as static fields, which NLS fills at class load from a bundle named
 * after this class.
 */
package com.epam.yplugin;

import org.eclipse.osgi.util.NLS;

public class PluginLocalization extends NLS {
	
	private static final String BUNDLE_NAME = PluginLocalization.class.getName();

	public static String GLOBAL_PLUGIN_INTERNAL_ERROR;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, PluginLocalization.class);
	}
	
	private PluginLocalization() {
	}
}
