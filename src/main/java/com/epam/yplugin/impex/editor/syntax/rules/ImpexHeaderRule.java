package com.epam.yplugin.impex.editor.syntax.rules;

import com.epam.yplugin.impex.editor.syntax.text.ImpexBufferedRuleBasedScanner;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Recognises a header type word right after a command word and records it on the scanner as the
 * current type.
 */
public class ImpexHeaderRule extends WordRule {

	/** Characters that may end a header word. */
	private static final String DELIMITERS = "[;( \n\r\t"; //$NON-NLS-1$

	private final StringBuilder buffer = new StringBuilder();

	public ImpexHeaderRule(IWordDetector detector) {
		super(detector);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		ImpexBufferedRuleBasedScanner impexScanner = (ImpexBufferedRuleBasedScanner) scanner;
		// Once a line break has set state "data", no header word is accepted.
		if ("data".equals(impexScanner.getState())) {
			return Token.UNDEFINED;
		}
		int c = scanner.read();
		// '#' and '$' starts are left to the comment and variable rules.
		if (c != '#' && c != '$' && c != ICharacterScanner.EOF && fDetector.isWordStart((char) c)
				&& (fColumn == WordRule.UNDEFINED || fColumn == scanner.getColumn() - 1)) {
			buffer.setLength(0);
			do {
				buffer.append((char) c);
				c = scanner.read();
			} while (c != ICharacterScanner.EOF && fDetector.isWordPart((char) c));
			// Gives back the character that ended the word.
			scanner.unread();
			return resolveHeader(impexScanner, buffer.toString(), fWords.get(buffer.toString()));
		}
		scanner.unread();
		return Token.UNDEFINED;
	}

	private IToken resolveHeader(ImpexBufferedRuleBasedScanner scanner, String word, IToken token) {
		if (token != null) {
			// Requires a delimiter after the word and state "COMMAND"; the delimiter is left for the
			// next rule.
			int c = scanner.read();
			scanner.unread();
			if (c != ICharacterScanner.EOF && DELIMITERS.indexOf(c) >= 0 && "COMMAND".equals(scanner.getState())) {
				scanner.setState("HEADER");
				scanner.setCurrentType(word);
				return token;
			}
		}
		if (fDefaultToken.isUndefined()) {
			for (int i = 0; i < buffer.length(); i++) {
				scanner.unread();
			}
		}
		return fDefaultToken;
	}
}
