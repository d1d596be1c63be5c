package com.epam.yplugin.flexsearch.contentassist2;

/**
 * Basic regex fragments used to build the query patterns.
 */
public interface RegexTokens {
    //Quoted or numeric literal.
    static final String TOKEN_LITERAL = "(\"[^\"']++\")|('[^\"']++')|\\d*+"; //$NON-NLS-1$
    /**
     * Matches any text ending in two closing braces and a parenthesis, with whitespace allowed
     * between and after them.
     */
    static final String TRAILING_BRACES = ".*\\}\\s*+\\}\\s*+\\)\\s*+"; //$NON-NLS-1$
    /**
     * Single- or double-quoted, possibly empty, and with no escapes.
     */
    static final String QUOTED_STRING = "('[^']*'|\"[^\"]*\")"; //$NON-NLS-1$
	
    static final String STAR = "*"; //$NON-NLS-1$
    static final String QUESTION = "?"; //$NON-NLS-1$
    /**
     * Possessive, so whitespace it consumed is never given back to a later token.
     */
    static final String OPTIONAL_WHITESPACE = "\\s*+"; //$NON-NLS-1$
    static final String GROUP_OPEN = "(";
    static final String GROUP_CLOSE = ")";
    static final String END_ANCHOR = "$";
    static final String COMMA = ",";
    static final String ALTERNATION = "|";
    static final String WORD = "\\w++"; //Used in pattern for a word; implies possessive quant
}
