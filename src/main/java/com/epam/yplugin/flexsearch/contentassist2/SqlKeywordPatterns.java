package com.epam.yplugin.flexsearch.contentassist2;

/**
 * Keyword fragments. CompletionContextPatterns repeats these as literal text, so edits here do not
 * reach it. orderBy allows exactly one whitespace character, so "ORDER  BY" with two spaces does
 * not match.
 */
public interface SqlKeywordPatterns {

    // Pattern to match ORDER BY keywords
    String orderBy = "ORDER\\sBY";

    // Pattern to match SELECT or DISTINCT keywords
    String selectOrDistinct = "(SELECT|DISTINCT)";

    // Pattern to match WHERE or WHEN keywords
    String whereOrWhen = "(WHERE|WHEN)";

    // Pattern to match comparison operators preceded by non-word character (including logical operators)
    String operatorBeforeValue = "(\\W(=|>|<|>=|<=|!=|<>|LIKE|NOT LIKE|AND|OR|ON))";

    // Pattern to match COUNT function preceded by non-word character
    String countFunction = "\\WCOUNT";

    // Pattern to match WHERE/WHEN/OR/AND keywords
    String conditionKeyword = "(WHERE|WHEN|OR|AND)";

    // Pattern to match comparison operators
    String compareOperator = "(NOT LIKE|LIKE|IN|NOT IN|=|!=|<>|<|<=|>|>=)";

    // Pattern to match NULL checking keywords
    String nullCheck = "(IS NULL|IS NOT NULL)";

    // Pattern to match sort direction keywords
    String sortDirection = "(ASC|DESC)";

    // Pattern to match GROUP BY keywords
    String groupBy = "(GROUP BY)";
}
