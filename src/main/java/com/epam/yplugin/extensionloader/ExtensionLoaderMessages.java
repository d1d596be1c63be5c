/*
 * Holds localized strings for an extension import page, its file dialog and its errors, each
 * filled by Eclipse NLS from the same-named bundle key when the class loads.
 */
package com.epam.yplugin.extensionloader;

import org.eclipse.osgi.util.NLS;

public class ExtensionLoaderMessages extends NLS {
	private static final String BUNDLE_NAME = ExtensionLoaderMessages.class
			.getName();
	public static String FILE_DOESN_T_EXIST;
	public static String IMPORT_HYBRIS_EXTENSIONS;
	public static String FILE_DIALOG_BROWSE_MESSAGE;
	public static String FILE_DIALOG_FILTER_EXTENSIONS;
	public static String HYBRIS_IMPORT_PAGE_DESCRIPTION;
	public static String IMPORT_ERROR;

	private ExtensionLoaderMessages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, ExtensionLoaderMessages.class);
	}
}
