package com.epam.yplugin.impex.editor.contentassist;

import org.eclipse.osgi.util.NLS;

/**
 * Messages the ImpEx editor shows to the user.
 */
public class ImpexUIMessages extends NLS {
	private static final String BUNDLE_NAME = ImpexUIMessages.class.getName();

	static {
		NLS.initializeMessages(BUNDLE_NAME, ImpexUIMessages.class);
	}

	private ImpexUIMessages() {
	}

	public static String ImpexEditor_codeassist_noCompletions;
}
