package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A match sets scanner state "MODIFIER" through ImpexKeyWordRule.
 */
public class ImpexModifierWordRule extends ImpexKeyWordRule {

	public ImpexModifierWordRule(IWordDetector detector) {
		super(detector);
	}

	@Override
	String tokenCategory() {
		return "MODIFIER";
	}
}
