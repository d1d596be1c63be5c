/*
 * Keyword rule that lets the inherited WordRule do the matching and, when a word matches, writes
 * the category from tokenCategory() into the scanner so that later rules can see what kind of word
 * came last.
 */
package com.epam.yplugin.impex.editor.syntax.rules;

import com.epam.yplugin.impex.editor.syntax.text.ImpexBufferedRuleBasedScanner;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

/**
 * On a match, stores the subclass category as scanner state. ImpexHeaderRule relies on the
 * "COMMAND" value.
 */
public abstract class ImpexKeyWordRule extends WordRule {

	public ImpexKeyWordRule(IWordDetector detector) {
		super(detector);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		IToken token = super.evaluate(scanner);
		// Only a match changes the state; an UNDEFINED result leaves the earlier category in
		// place, and the cast expects an ImpexBufferedRuleBasedScanner.
		if (token != Token.UNDEFINED) {
			((ImpexBufferedRuleBasedScanner) scanner).setState(tokenCategory());
		}
		return token;
	}

	abstract String tokenCategory();
}
