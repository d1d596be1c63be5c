/*
 * Word rule that records the category "COMMAND" on the scanner, the state HeaderWordRule requires
 * before marking a header.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import org.eclipse.jface.text.rules.IWordDetector;

public class CommandWordRule extends TypedWordRule {


    public CommandWordRule(IWordDetector detector) {
        super(detector);
    }

    @Override
    String tokenCategory() {
        return "COMMAND";
    }

}
