package com.epam.yplugin.impex.editor.syntax.rules;

import com.epam.yplugin.impex.editor.syntax.text.ImpexBufferedRuleBasedScanner;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Line breaks set state "data", so ImpexHeaderRule refuses words until a command word sets
 * "COMMAND" again.
 */
public class ImpexWhiteSpaceRule extends WhitespaceRule {

	public ImpexWhiteSpaceRule(IWhitespaceDetector detector) {
		super(detector);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		IToken token = super.evaluate(scanner);
		if (token != Token.UNDEFINED) {
			((ImpexBufferedRuleBasedScanner) scanner).setState("data");
		}
		return token;
	}
}
