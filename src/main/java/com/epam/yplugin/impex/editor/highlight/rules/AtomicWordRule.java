/*
 * Word rule that, through TypedWordRule, records the category "ATOMIC" on the scanner whenever it
 * returns a token.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import org.eclipse.jface.text.rules.IWordDetector;

public class AtomicWordRule extends TypedWordRule{

    public AtomicWordRule(IWordDetector detector) {
        super(detector);
    }

    @Override
    String tokenCategory() {
        return "ATOMIC";
    }


}
