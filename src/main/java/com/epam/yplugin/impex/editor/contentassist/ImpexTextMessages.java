/*
 * Holds the ImpEx content assist progress and error texts, which NLS loads from the properties
 * bundle named after this class.
 */
package com.epam.yplugin.impex.editor.contentassist;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the ImpEx content assist computation.
 */
public class ImpexTextMessages extends NLS {
	private static final String BUNDLE_NAME = ImpexTextMessages.class.getName();

	static {
		NLS.initializeMessages(BUNDLE_NAME, ImpexTextMessages.class);
	}

	private ImpexTextMessages() {
	}

	/**
	 * NLS fills each field from the bundle key with the same name, so renaming a field needs the
	 * same key renamed.
	 */
	public static String ContentAssistProcessor_computing_proposals;
	public static String ContentAssistProcessor_collecting_proposals;
	public static String ContentAssistProcessor_sorting_proposals;
	public static String CompletionProcessor_error_impexCompletion_took_too_long_message;
	public static String ImpexModelCompletionProposalComputer_taskName;
}
