/*
 * Characters that end a link candidate in LinkRule: space, brackets, parentheses, '=', ';', ':',
 * ',' and line breaks, but not tab.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.HashSet;

class LinkDelimiterSet extends HashSet {

    LinkDelimiterSet() {
        add(' ');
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
    }
}
