package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IToken;

/**
 * Marks "@name" translator words. Space is not a delimiter here, tab is.
 */
public class ImpexTranslatorRule extends ImpexDelimitedWordRule {

	public ImpexTranslatorRule(IToken translatorToken) {
		super(translatorToken, "^@[a-zA-Z]+", "[])=(;\n\r:,\t", "TRANSLATOR"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	String trim(String run) {
		return run.contains("@") && run.contains("[") ? run.substring(run.indexOf('@'), run.indexOf('[')) : run; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
