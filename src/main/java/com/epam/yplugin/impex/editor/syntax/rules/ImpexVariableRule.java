package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IToken;

/**
 * Marks "$name" words, where the name is letters, digits, '_' or '-'. '.' ends a variable, so
 * "$a.b" is read as "$a".
 */
public class ImpexVariableRule extends ImpexDelimitedWordRule {

	public ImpexVariableRule(IToken variableToken) {
		super(variableToken, "^\\$[a-zA-Z0-9_-]+", "])=[(;\n\r: ,.\t", "variable"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
