package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A match sets scanner state "ATOMIC" through ImpexKeyWordRule.
 */
public class ImpexAtomicWordRule extends ImpexKeyWordRule {

	public ImpexAtomicWordRule(IWordDetector detector) {
		super(detector);
	}

	@Override
	String tokenCategory() {
		return "ATOMIC";
	}
}
