package com.epam.yplugin.impex.editor.highlight;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A word detector for words made of Java identifier characters.
 * 
 */
class WordDetector implements IWordDetector {
    @Override
    public boolean isWordStart(char c) {
        // Java identifier rules apply, so '$' and '_' can start a word and digits can only
        // continue one.
        return Character.isJavaIdentifierStart(c);
    }

    @Override
    public boolean isWordPart(char c) {
        return Character.isJavaIdentifierPart(c);
    }
}
