package com.epam.yplugin.flexsearch.contentassist2;

/**
 * These patterns copy the SqlKeywordPatterns fragments inline rather than referencing them. Each
 * branch of completionContext ends with an optional partial reference \{?+\w*+((:|\.)\w*+)? that
 * may be empty, so "WHERE " matches as well as "WHERE {p.co". In conditionValue the right side is
 * either a braced field or a quoted string that does not contain its own quote character. So
 * "WHERE {p.code} = 'x'" matches while "= 5" does not. Text ending in "}}" then ")" also matches.
 * The second branch of whereCondition allows one word after the closing brace, as in "WHERE
 * {p.code} LI". orderByClause accepts ASC or DESC only before a following comma, so text ending in
 * "{p.code} ASC" does not match.
 */
public interface CompletionContextPatterns {

    // Pattern to match SELECT/DISTINCT clause with optional field expressions (CASE, COUNT, braced fields)
    // followed by a comma, optionally ending with braced content for autocompletion
    String completionContext = "((SELECT|DISTINCT)" +
            "(((\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)|" +
            "(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)|" +
            "(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))" +
            "((,\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)|" +
            "(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)|" +
            "(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))*" +
            ",\\s*+)?" +
            "(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?)?$)|" +

            // Pattern to match ORDER BY clause with optional sort direction and additional sort fields
            "(ORDER\\sBY" +
            "(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(ASC|DESC)?\\s*" +
            "(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+(ASC|DESC)?\\s*)*" +
            ",\\s*+)?" +
            "(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?)?$)|" +

            // Pattern to match WHERE/WHEN clause with optional partial field reference
            "((WHERE|WHEN)\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?$)|" +

            // Pattern to match comparison operator followed by optional braced field reference
            "((\\W(=|>|<|>=|<=|!=|<>|LIKE|NOT LIKE|AND|OR|ON))\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?$)|" +

            // Pattern to match COUNT function with optional field content
            "(\\WCOUNT\\s*+\\(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?$)|" +

            // Pattern to match GROUP BY with fields and trailing comma
            "((GROUP BY)" +
            "(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" +
            "(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*" +
            ",\\s*+)?" +
            "(\\s*+\\{?+\\s*+\\w*+\\s*+((:|\\.)\\s*+\\w*+\\s*+)?)?$)";


    // Pattern to match WHERE/WHEN/OR/AND followed by braced field reference and optional word
    String whereCondition = "(WHERE|WHEN|OR|AND)" +
            "(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" +
            "|\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\w++)$";

    // Pattern to match complete WHERE/WHEN conditions with field, comparison operator, and value
    String conditionValue = "((WHERE|WHEN|OR|AND)" +
            "((\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" +
            "(NOT LIKE|LIKE|IN|NOT IN|=|!=|<>|<|<=|>|>=)" +
            "(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" +
            "|\\s*+('[^']*'|\"[^\"]*\")\\s*+)$)|" +
            "(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" +
            "(IS NULL|IS NOT NULL)\\s*+$)|(.*\\}\\s*+\\}\\s*+\\)\\s*+$)))|(\\}\\s*+\\}\\s*+\\)\\s*+$)";

    // Pattern to match ORDER BY with one or more comma-separated field references
    String orderByClause = "ORDER\\sBY\\s*+\\s*+" +
            "\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" +
            "((ASC|DESC)?\\s*+,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*$";

    // Pattern to match FROM or JOIN table reference
    String fromJoinTable = "FROM\\s*+(\\{\\s*+\\w*+||\\w*+)$|(JOIN|LEFT JOIN)(\\s++\\w*+)$";
}
