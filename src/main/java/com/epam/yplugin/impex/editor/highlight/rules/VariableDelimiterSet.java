/*
 * Characters that end a variable candidate in VariableRule: brackets, parentheses, '=', ';', ':',
 * ',', '.', space, tab and line breaks.
 */
package com.epam.yplugin.impex.editor.highlight.rules;

import java.util.HashSet;

class VariableDelimiterSet extends HashSet {

    VariableDelimiterSet() {
        add(']');
        add(')');
        add('=');
        add('[');
        add('(');
        add(';');
        add('\n');
        add('\r');
        add(':');
        add(' ');
        add(',');
        add('.');
        add('\t');
    }
}
