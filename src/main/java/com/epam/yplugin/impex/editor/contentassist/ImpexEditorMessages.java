package com.epam.yplugin.impex.editor.contentassist;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the ImpEx editor actions. The bundle also holds the constructed keys
 * (<code>prefix.label</code>, <code>prefix.tooltip</code>, ...) read by the retarget actions.
 */
public class ImpexEditorMessages extends NLS {
	private static final String BUNDLE_NAME = ImpexEditorMessages.class.getName();

	private static ResourceBundle bundleForConstructedKeys = ResourceBundle.getBundle(BUNDLE_NAME);

	static {
		NLS.initializeMessages(BUNDLE_NAME, ImpexEditorMessages.class);
	}

	private ImpexEditorMessages() {
	}

	public static ResourceBundle getBundleForConstructedKeys() {
		return bundleForConstructedKeys;
	}

	public static String ContentAssistProposal_label;
}
