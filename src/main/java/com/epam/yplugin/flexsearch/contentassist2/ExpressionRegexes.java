package com.epam.yplugin.flexsearch.contentassist2;

/**
 * Regex expressions that may be useful when trying to determine whether we are in an expression or not, and, if so, what kind of expression it is.
 */
public interface ExpressionRegexes {
	//Property reference:
	static final String PROPERTY_REF = RegexTokens.OPTIONAL_WHITESPACE + "\\{" + RegexTokens.OPTIONAL_WHITESPACE + RegexTokens.WORD + RegexTokens.OPTIONAL_WHITESPACE + "(:|\\.)" + RegexTokens.OPTIONAL_WHITESPACE
		+ RegexTokens.WORD + RegexTokens.OPTIONAL_WHITESPACE + "(\\[" + RegexTokens.OPTIONAL_WHITESPACE + RegexTokens.WORD + RegexTokens.OPTIONAL_WHITESPACE + "])?"
		+ RegexTokens.OPTIONAL_WHITESPACE + "(:" + RegexTokens.OPTIONAL_WHITESPACE + RegexTokens.WORD + RegexTokens.OPTIONAL_WHITESPACE + ")?"
		+ "\\}" + RegexTokens.OPTIONAL_WHITESPACE; 

	//Property reference, possibly followed by a direction (ascending or descending):
	static final String ORDER_ITEM = PROPERTY_REF + "(ASC|DESC)?" + "\\s*";

	//Property reference, possibly partial:
	static final String PARTIAL_PROPERTY = RegexTokens.OPTIONAL_WHITESPACE + "\\{?+" + RegexTokens.OPTIONAL_WHITESPACE
		+ "\\w*+" + RegexTokens.OPTIONAL_WHITESPACE + "(" + "(:|\\.)" + RegexTokens.OPTIONAL_WHITESPACE + "\\w*+"
		+ RegexTokens.OPTIONAL_WHITESPACE + ")" + "?"; //$NON-NLS-1$

	//CASE..END expression, optionally followed by AS:
	static final String CASE_EXPRESSION = RegexTokens.OPTIONAL_WHITESPACE + "\\(" + RegexTokens.OPTIONAL_WHITESPACE + "CASE"
		+ "(" + RegexTokens.OPTIONAL_WHITESPACE + "(?:(?!END\\s*+\\)).)*+" + RegexTokens.OPTIONAL_WHITESPACE + ")+" + "END" + RegexTokens.OPTIONAL_WHITESPACE + "\\)"
		+ RegexTokens.OPTIONAL_WHITESPACE + "(AS" + "\\s++" + RegexTokens.WORD + RegexTokens.OPTIONAL_WHITESPACE + ")?"; //$NON-NLS-1$
	
	//COUNT function:
	static final String COUNT_PROPERTY = RegexTokens.OPTIONAL_WHITESPACE + "COUNT" + RegexTokens.OPTIONAL_WHITESPACE + "\\("
		+ PROPERTY_REF + "\\)" + RegexTokens.OPTIONAL_WHITESPACE;

	// Comma-separated list of property references:
	static final String PROPERTY_LIST = PROPERTY_REF + "(" + RegexTokens.COMMA + PROPERTY_REF + ")" + RegexTokens.STAR;

	//Property references, each possibly followed by a direction, in a comma-separated list.
	static final String ORDER_LIST = PROPERTY_REF + "(ASC|DESC)?" + "\\s*" + "(" + RegexTokens.COMMA + ORDER_ITEM + ")" + RegexTokens.STAR;
	
	//Property references and/or CASE...ENDs and/or COUNT functions, in a comma-separated list.
	static final String SELECT_LIST = "((" + CASE_EXPRESSION + ")|(" + COUNT_PROPERTY + ")|(" + PROPERTY_REF + "))" //Just one of these on the left.
		+ "((" + RegexTokens.COMMA + CASE_EXPRESSION + ")" + RegexTokens.STAR
		+ "(" + RegexTokens.COMMA + COUNT_PROPERTY + ")" + RegexTokens.STAR
		+ "(" + RegexTokens.COMMA + PROPERTY_REF + ")" + RegexTokens.STAR
		+ ")" + RegexTokens.STAR;
}
