package com.epam.yplugin.flexsearch.contentassist2;

/**
 * Regex patterns that match different clauses of a query. Used when trying to figure out where in a query the cursor is at.
 */
public interface ClausePatterns {
    /**
     * An optional complete select list ending in a comma, then an optional partial property. With
     * "$" appended, "SELECT {p.code}, {p.na" matches.
     */
    static final String SELECT_PATTERN     = "(SELECT|DISTINCT)(" + ExpressionRegexes.SELECT_LIST
    +                               RegexTokens.COMMA + RegexTokens.OPTIONAL_WHITESPACE + ")"
    +                               RegexTokens.QUESTION + "(" + ExpressionRegexes.PARTIAL_PROPERTY + ")" + RegexTokens.QUESTION;
    static final String ORDER_BY_PATTERN
    = "ORDER\\sBY(" + ExpressionRegexes.ORDER_LIST
      + RegexTokens.COMMA + RegexTokens.OPTIONAL_WHITESPACE + ")"
      + RegexTokens.QUESTION + "(" + ExpressionRegexes.PARTIAL_PROPERTY + ")" + RegexTokens.QUESTION;
	
    static final String WHERE_PATTERN      = "(WHERE|WHEN)" + ExpressionRegexes.PARTIAL_PROPERTY;
    
    /**
     * The leading non-word character keeps operators inside words out. For example, "AND" within
     * "BRAND" does not match.
     */
    static final String OPERATOR_PATTERN   = "(\\W(=|>|<|>=|<=|!=|<>|LIKE|NOT LIKE|AND|OR|ON))" + ExpressionRegexes.PARTIAL_PROPERTY;
    
    static final String COUNT_PATTERN      = "\\WCOUNT" + RegexTokens.OPTIONAL_WHITESPACE + "\\(" + ExpressionRegexes.PARTIAL_PROPERTY;
    
    static final String GROUP_BY_PATTERN = "(GROUP BY)(" + ExpressionRegexes.PROPERTY_LIST
            + RegexTokens.COMMA + RegexTokens.OPTIONAL_WHITESPACE + ")"
            + RegexTokens.QUESTION + "(" + ExpressionRegexes.PARTIAL_PROPERTY + ")" + RegexTokens.QUESTION;
    
    //Closing braces with nothing typed after them.
    static final String END_PATTERN = "\\}\\s*+\\}\\s*+\\)\\s*+";
}
