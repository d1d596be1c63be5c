package com.epam.yplugin.flexsearch.contentassist2;

/**
 * Regex sources for content assist. Every quantifier is possessive (*+, ++), so a later element
 * can never take back characters, and making one greedy changes which inputs match. Almost every
 * pattern ends in $, so it only matches text that reaches the end of the input. aliasFor is a
 * String.format template: the value put in for %s is read as regex syntax, so an alias containing
 * metacharacters changes the pattern. fromClause ends with a ')' whose '(' is opened at the start
 * of fromWithJoins, so it compiles only inside that concatenation. tableReference, joinChain and
 * tableWithJoins are likewise spliced in as text. templateEnd and templateBlock use [^\S\n], which
 * is whitespace other than a newline, so their field reference cannot cross a line break; the
 * other patterns use \s and do cross lines. lastWord and trailingToken hold the same text, so
 * editing one leaves the other unchanged.
 */
public interface FlexSearchRegexes {

    // Pattern to match a table name followed by AS and the given alias (format placeholder)
    String aliasFor = "\\s*+\\w++\\s++AS\\s++%s\\s*+";

    // Pattern to match trailing word at the end of string
    String trailingWord = "\\w++$";

    // Pattern to match leading word (handles alias patterns and braces)
    String leadingWord = "(^\\w*+\\s++AS\\s++\\w++\\s*+\\})|(^\\w*+)";

    // Pattern to match field references (complex pattern for property access after braces)
    String fieldReference = "(?!FROM)\\s*+((\\w++$)|(\\{\\s*+\\w*+\\s*+" +
            "(|:\\s*+\\w*+\\s*+" +
            "|\\.\\s*+\\w*+\\s*+" +
            "|\\.\\s*+\\w*+\\s*+\\[\\s*+\\w*+\\s*+\\]\\s*+\\w*+\\s*+" +
            "|:\\s*+\\w*+\\s*+\\[\\s*+\\w*+\\s*+\\]\\s*+\\w*+\\s*+" +
            ")" +
            "(|:\\s*+\\w*+\\s*+)))$";

    // Pattern to match last word before whitespace or at line start
    String lastWord = "(^|\\s++)\\w++$";

    // Pattern to match template placeholder end (closing brace with field reference)
    String placeholderEnd = "(:|\\{|\\.)\\s*+\\w++\\s*+\\}\\s++(|\\w++)$";

    // Pattern to match FROM clause with alias
    String fromClauseAlias = "\\s++FROM\\s++\\{\\s*+\\w++\\s++AS\\s++\\w++\\s*+\\}";

    // Pattern to match JOIN ON with single reference
    String joinOnReference = "ON\\s*+\\{\\s*+\\w++(:|\\.)\\w++}\\s*+$";

    // Pattern to match a table alias or a complete JOIN ON equality clause
    String joinOnEquality = "((\\w++\\s++AS\\s++\\w++\\s++$)|(ON\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+=\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+$))";

    // Pattern to match FROM or JOIN with table name (incomplete)
    String fromOrJoinTable = "(FROM\\s*+\\{|JOIN)\\s*+\\w++\\s*+$";

    // Pattern to match JOIN with table alias and an optional trailing word
    String joinAlias = "JOIN\\s++\\w++\\s++AS\\s++\\w++\\s*+\\w*+$";

    // Pattern to match trailing token after whitespace
    String trailingToken = "(^|\\s++)\\w++$";

    // Pattern to match empty or blank lines
    String blankLine = "^\\s*+$";

    // Pattern to match table reference with optional alias
    String tableReference = "\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?";

    // Pattern to match FROM clause with table reference
    String fromClause = "\\s*+FROM\\s*+\\{" + tableReference + "\\}\\s*+)";

    // Pattern to match JOIN chain (one or more JOINs with ON conditions)
    String joinChain = "(\\s*+(JOIN|LEFT JOIN)\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?\\s*+ON\\s*+" +
            "\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" +
            "\\s*+=\\s*+\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)++";

    // Pattern to match table reference with JOIN chain
    String tableWithJoins = tableReference + joinChain;

    // Pattern to match FROM clause with optional JOIN chain (ends with })
    String fromWithJoins = "(\\s*+FROM\\s*+\\{\\s*+" + tableWithJoins + "\\s*+\\}\\s*+$|" + fromClause + "$";

    // Pattern to match SELECT clause field list with COUNT and CASE expressions
    String selectFields = "(SELECT|DISTINCT)(((\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)|(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)|(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))" +
            "((,\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)*(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)*(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*)*|\\s*+\\*\\s*+)$";

    // Pattern to match word with qualifier (e.g., "table.field", "alias:property")
    String qualifiedWord = "\\w++(:|\\.|)\\w*+$";

    // Pattern to match SELECT keyword with optional DISTINCT at end of string
    String selectKeyword = "SELECT\\s*+(DISTINCT)?\\s*+$";

    // Pattern to match SELECT keyword followed by a word
    String selectPrefix = "(\\s*+SELECT\\s*+\\w*+$)";

    // Pattern to match SELECT list with field list and trailing comma
    String selectListComma = "(SELECT|DISTINCT)((\\s*+\\w*+$)|(((\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)|" +
            "(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)|" +
            "(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))" +
            "((,\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)*(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)*(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*)*\\s*+,\\s*+))$";

    // Pattern to match WHERE keyword followed by a word
    String wherePrefix = "(\\s*+WHERE\\s*+\\w*+$)";

    // Pattern to match the rest of a field reference up to its closing brace
    String templateEnd = "^([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+([\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]])?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+\\}";

    // Pattern to match template field reference block
    String templateBlock = "(\\{[^\\S\\n]*+(([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]|[^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+)([^\\S\\n]*+[\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]][^\\S\\n]*+)?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+$)|(\\{?\\s*+\\w++\\s*+[\\.:]\\s*+\\w*+\\s*+$)|(\\w++$)";

}
