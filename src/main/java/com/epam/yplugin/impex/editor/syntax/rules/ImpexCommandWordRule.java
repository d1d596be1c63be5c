package com.epam.yplugin.impex.editor.syntax.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A match sets scanner state "COMMAND" through ImpexKeyWordRule.
 */
public class ImpexCommandWordRule extends ImpexKeyWordRule {

	public ImpexCommandWordRule(IWordDetector detector) {
		super(detector);
	}

	@Override
	String tokenCategory() {
		return "COMMAND";
	}
}
