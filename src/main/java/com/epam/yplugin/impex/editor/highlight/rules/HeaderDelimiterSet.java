/*
 * Characters that may follow a word for HeaderWordRule to accept it as a header: '[', ';', '(',
 * space, tab and line breaks.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.HashSet;

@SuppressWarnings({"serial", "rawtypes", "unchecked"})
class HeaderDelimiterSet extends HashSet {
    HeaderDelimiterSet() {
        add('[');
        add(';');
        add('(');
        add(' ');
        add('\n');
        add('\r');
        add('\t');
    }
}
