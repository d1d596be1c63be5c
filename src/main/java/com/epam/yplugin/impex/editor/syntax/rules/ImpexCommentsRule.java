package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IToken;

/**
 * Marks the rest of a line that starts with '#' as a comment.
 */
public class ImpexCommentsRule extends ImpexDelimitedWordRule {

	public ImpexCommentsRule(IToken commentToken) {
		super(commentToken, "#.*", "\n\r", "comment"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
