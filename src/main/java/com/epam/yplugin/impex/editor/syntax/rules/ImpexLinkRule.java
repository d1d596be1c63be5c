package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IToken;

/**
 * Marks a word such as "&ref": '&' followed by letters only. Tab is not a delimiter here.
 */
public class ImpexLinkRule extends ImpexDelimitedWordRule {

	public ImpexLinkRule(IToken linkToken) {
		super(linkToken, "^&[a-zA-Z]+", " [])=(;\n\r:,", "LINK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	String trim(String run) {
		return run.contains("&") && run.contains("[") ? run.substring(run.indexOf('&'), run.indexOf('[')) : run; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
