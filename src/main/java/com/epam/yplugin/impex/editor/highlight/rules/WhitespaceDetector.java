/*
 * Treats only the line breaks \n and \r as whitespace; spaces and tabs are not.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class WhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char ch) {

		if (ch == '\n' || ch == '\r') {
			return true;
		}

		return false;
	}

}
