package com.epam.yplugin.impex.editor.syntax.rules;

import com.epam.yplugin.impex.editor.syntax.text.ImpexBufferedRuleBasedScanner;

import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Reads a run of characters up to the next delimiter and returns the token when the run (cut
 * before a '[' when it holds the start character) matches the pattern; otherwise the run is
 * rewound.
 */
abstract class ImpexDelimitedWordRule implements IRule {

	private final IToken token;
	private final Pattern pattern;
	private final String delimiters;
	private final String state;
	private final StringBuilder buffer = new StringBuilder();

	ImpexDelimitedWordRule(IToken token, String regex, String delimiters, String state) {
		this.token = token;
		this.pattern = Pattern.compile(regex);
		this.delimiters = delimiters;
		this.state = state;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		if (c != ICharacterScanner.EOF && delimiters.indexOf(c) < 0) {
			buffer.setLength(0);
			do {
				buffer.append((char) c);
				c = scanner.read();
			} while (c != ICharacterScanner.EOF && delimiters.indexOf(c) < 0);
			if (pattern.matcher(trim(buffer.toString())).matches()) {
				((ImpexBufferedRuleBasedScanner) scanner).setState(state);
				// Undoes the read of the delimiter that ended the word, so the token stops before it.
				scanner.unread();
				return token;
			}
			for (int i = 0; i < buffer.length(); i++) {
				scanner.unread();
			}
		}
		// Undoes the ending read after a rewind, or the single read of EOF or a delimiter.
		scanner.unread();
		return Token.UNDEFINED;
	}

	String trim(String run) {
		return run;
	}
}
