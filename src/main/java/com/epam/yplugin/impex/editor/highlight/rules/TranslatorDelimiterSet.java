/*
 * Characters that end a translator candidate in TranslatorRule; unlike LinkDelimiterSet it
 * includes tab and lacks space.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.HashSet;

class TranslatorDelimiterSet extends HashSet {

    TranslatorDelimiterSet() {
        add('[');
        add(']');
        add(')');
        add('=');
        add('(');
        add(';');
        add('\n');
        add('\r');
        add(':');
        add(',');
        add('\t');
    }
}
