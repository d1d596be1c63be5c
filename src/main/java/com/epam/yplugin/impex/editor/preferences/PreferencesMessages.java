/*
 * Binds each public static String field to the key of the same name in the properties bundle whose
 * base name is this class's fully qualified name. The bundle is loaded once, in the static
 * initializer.
 */
package com.epam.yplugin.impex.editor.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Reads localized properties UI messages.
 * 
 */
public class PreferencesMessages extends NLS {
	private static final String BUNDLE_NAME = PreferencesMessages.class.getName();

	static {
		NLS.initializeMessages(BUNDLE_NAME, PreferencesMessages.class);
	}

	private PreferencesMessages() {
	}

	/*
	 * Configuration messages.
	 */

	public static String CodeAssistAdvancedConfigurationBlock_default_table_category_column_title;
	public static String CodeAssistAdvancedConfigurationBlock_default_table_description;
	public static String CodeAssistAdvancedConfigurationBlock_page_description;
}
