package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Only CR and LF count as whitespace. Spaces and tabs are left to the other rules.
 */
public class ImpexWhitespaceDetector implements IWhitespaceDetector {

	@Override
	public boolean isWhitespace(char ch) {
		return ch == '\n' || ch == '\r';
	}
}
