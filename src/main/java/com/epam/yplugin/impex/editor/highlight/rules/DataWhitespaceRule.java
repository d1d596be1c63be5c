/*
 * Whitespace rule that sets the scanner state to "data" whenever it matches, which makes
 * HeaderWordRule return no token until some rule sets another state.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

import com.epam.yplugin.impex.editor.highlight.ImpexScanner;

public class DataWhitespaceRule extends WhitespaceRule {


	public DataWhitespaceRule(IWhitespaceDetector detector) {
		super(detector);

	}


	@Override
	public IToken evaluate(ICharacterScanner scanner) {

		IToken token = super.evaluate(scanner);


		if (token != Token.UNDEFINED) {
			((ImpexScanner)scanner).setState("data");
		}

		return token;
	}


}
