/*
 * Exposes localized UI text as static fields that Eclipse NLS fills once, when the class first
 * loads.
 */
package com.epam.yplugin;

import org.eclipse.osgi.util.NLS;

public class YPluginUIMessages extends NLS {
	private static final String BUNDLE_NAME = YPluginUIMessages.class.getName();
	static{
		//Support for messages internationalization
		NLS.initializeMessages(BUNDLE_NAME, YPluginUIMessages.class);
	}
	
	private YPluginUIMessages(){}
	public static String YPluginPlugin_internal_error;

}
