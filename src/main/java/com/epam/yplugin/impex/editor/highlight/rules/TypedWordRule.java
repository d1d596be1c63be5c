/*
 * Base for word rules that record a category: evaluate delegates to WordRule and, whenever the
 * result is not Token.UNDEFINED, casts the scanner to ImpexScanner and sets its state to the
 * subclass's tokenCategory.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

import com.epam.yplugin.impex.editor.highlight.ImpexScanner;

public abstract class TypedWordRule extends WordRule  {

	public TypedWordRule(IWordDetector detector) {
		super(detector);
	}


	@Override
	public IToken evaluate(ICharacterScanner scanner) {

		IToken token = super.evaluate(scanner);

		if (token != Token.UNDEFINED) {
			((ImpexScanner)scanner).setState(tokenCategory());
		}
		return token;
	}


	abstract String tokenCategory();




}
