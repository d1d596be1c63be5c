package com.epam.yplugin.impex.editor.highlight.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A match sets scanner state "MODIFIER" through TypedWordRule.
 */
public class ModifierWordRule extends TypedWordRule {

    public ModifierWordRule(IWordDetector detector) {
        super(detector);
    }

    @Override
    String tokenCategory() {
        return "MODIFIER";
    }
}
