/*
 * A JFace rule that reads characters one by one and returns its token as soon as the text read so
 * far fully matches the pattern, case-insensitively, so the shortest matching prefix wins.
 */
package com.epam.yplugin.flexsearch.highlight.rule;

import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;

public class RegexRule implements IRule {

	private IToken token;
	private Pattern pattern;

	public RegexRule(IToken token, String regex) {
		this.token = token;
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	public IToken evaluate(ICharacterScanner scanner) {
		String text = "";
		int character = scanner.read();
		int counter = 1;
		while (character != ICharacterScanner.EOF) {
			text += ((char) character);
			if (pattern.matcher(text).matches()) {
				return token;
			}
			if (SWT.LF == character || SWT.CR == character) {
				break;
			}
			counter++;
			character = scanner.read();
		}
		// counter equals the number of read calls, including an EOF read, so this restores the
		// scanner to where it started.
		for (int j = 0; j < counter; j++) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}
}
