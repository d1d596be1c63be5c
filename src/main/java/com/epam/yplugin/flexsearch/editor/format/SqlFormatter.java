/*
 * Lays out FlexibleSearch query text in two passes while string literals are masked. preprocess
 * collapses whitespace and inserts line breaks with fixed left padding before clause keywords,
 * LEFT JOINs, SELECTs, subquery braces and UNIONs. indentLines then splits on the same line
 * separator and indents by subquery depth. It tracks per depth whether a select list is open,
 * joining that list's lines and breaking only after aliased columns.
 */
package com.epam.yplugin.flexsearch.editor.format;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class SqlFormatter {

    private static final String WHITESPACE_REGEX = "\\s+";
    private static final String CASE_INSENSITIVE_FLAG = "(?i)";
    private static final String SELECT_KEYWORD = "SELECT ";
    private static final String FROM_KEYWORD = "FROM ";
    private static final String LEFT_JOIN_KEYWORD = "LEFT JOIN ";
    private static final String LEFT_OUTER_JOIN_KEYWORD = "LEFT OUTER JOIN ";
    private static final String LEFT_JOIN_MARKER = "LEFTJOIN";
    private static final String CLOSE_PAREN_REGEX = "\\)";
    private static final String CLOSE_PAREN = ")";
    private static final String CLOSE_BRACE = "}";
    private static final String OPEN_BLOCK = "{{";
    private static final String CLOSE_BLOCK = "}}";
    private static final String CLOSE_BLOCK_BEFORE_PAREN_REGEX = "}}(\\s*\\))";
    private static final String CLOSE_BLOCK_BEFORE_UNION_REGEX = "}}(\\s*UNION)";
    private static final String UNION_KEYWORD = " UNION";
    private static final String BETWEEN_KEYWORD = " BETWEEN ";
    private static final String COMMA_REGEX = "\\s*,\\s*";
    private static final String AS_REGEX = CASE_INSENSITIVE_FLAG + "\\s+AS\\s+";
    private static final String COMMA_SEPARATOR = ", ";
    private static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * "LEFT JOIN " has 10 characters, so keywords are right-aligned to width 10, braces to 12 and
     * UNION to 15.
     */
    private static final int LEFT_JOIN_LENGTH = LEFT_JOIN_KEYWORD.length();
    private static final int BLOCK_INDENT = LEFT_JOIN_LENGTH + 2;
    private static final int UNION_INDENT = LEFT_JOIN_LENGTH + 5;
    /**
     * Spaces added per level of subquery nesting.
     */
    private static final int INDENT_WIDTH = 10;

    // String literals are set aside while formatting and put back afterwards, so their spaces,
    // commas and keywords stay as written.
    public static String format(String queryString) {
        return FlexSearchQueryFormatter.formatKeepingLiterals(queryString, masked -> indentLines(preprocess(masked)));
    }

    // Collapses whitespace and puts keywords, subquery braces and UNIONs on lines of their own.
    public static String preprocess(String input) {
        input = input.replaceAll(WHITESPACE_REGEX, " ");
        // LEFT JOIN is turned into a single marker word so the per-clause breaks cannot split it;
        // it is restored afterwards with its own line break.
        input = input.replaceAll(CASE_INSENSITIVE_FLAG + LEFT_JOIN_KEYWORD, LEFT_JOIN_MARKER);
        input = input.replaceAll(CASE_INSENSITIVE_FLAG + LEFT_OUTER_JOIN_KEYWORD, LEFT_JOIN_MARKER);
        input = breakAtKeywords(input);
        input = input.replace(LEFT_JOIN_MARKER, LINE_SEPARATOR + LEFT_JOIN_KEYWORD);
        // E.g. "select " becomes a line break plus "   SELECT ", right-aligned to width 10.
        input = input.replaceAll(CASE_INSENSITIVE_FLAG + SELECT_KEYWORD, LINE_SEPARATOR
                + StringUtils.leftPad(SELECT_KEYWORD, LEFT_JOIN_LENGTH));
        input = input.replace(OPEN_BLOCK, LINE_SEPARATOR + StringUtils.leftPad(OPEN_BLOCK, BLOCK_INDENT));
        // The whitespace captured before the parenthesis is dropped and a bare ")" is appended
        // after the padded "}}".
        input = input.replaceAll(CLOSE_BLOCK_BEFORE_PAREN_REGEX, LINE_SEPARATOR
                + StringUtils.leftPad(CLOSE_BLOCK, BLOCK_INDENT) + CLOSE_PAREN);
        // "}} UNION" becomes "}}" padded to 12 on one line and " UNION" padded to 15 on the next.
        input = input.replaceAll(CASE_INSENSITIVE_FLAG + CLOSE_BLOCK_BEFORE_UNION_REGEX, LINE_SEPARATOR
                + StringUtils.leftPad(CLOSE_BLOCK, BLOCK_INDENT) + LINE_SEPARATOR
                + StringUtils.leftPad(UNION_KEYWORD, UNION_INDENT));

        return input;
    }

    private static String breakAtKeywords(String output) {
        for (FlexSearchQueryFormatter.QueryClause keyword : FlexSearchQueryFormatter.QueryClause.values()) {
            // A ")" or "}" glued to a clause gets a space first; the clause is then moved to its
            // own line with its toString text right-aligned to width 10.
            output = output.replaceAll(CLOSE_PAREN_REGEX + CASE_INSENSITIVE_FLAG + keyword.getClause(), CLOSE_PAREN
                    + " " + keyword.getClause());
            output = output.replaceAll(CLOSE_BRACE + CASE_INSENSITIVE_FLAG + keyword.getClause(), CLOSE_BRACE + " "
                    + keyword.getClause());
            output = output.replaceAll(CASE_INSENSITIVE_FLAG + keyword, LINE_SEPARATOR
                    + StringUtils.leftPad(keyword.toString(), LEFT_JOIN_LENGTH));
        }
        return output;
    }

    // Indents each line by its subquery depth; inside a select list the lines are joined and split after aliased columns.
    private static String indentLines(String input) {
        StringBuilder output = new StringBuilder();
        // depth counts open "{{" blocks; selectMap marks the depths whose SELECT has not yet
        // reached FROM; indentFlag glues the next line onto a BETWEEN line.
        int depth = 0;
        boolean indentFlag = false;
        Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
        for (String line : input.split(LINE_SEPARATOR)) {
            if (indentFlag) {
                output.append(line.trim());
                indentFlag = false;
            } else if (line.trim().startsWith(OPEN_BLOCK)) {
                // Inside a select list the preceding text was joined without a break, so one is
                // added before the nested subquery.
                if (BooleanUtils.isTrue(selectMap.get(depth))) {
                    output.append(LINE_SEPARATOR);
                }
                appendIndented(depth++, line, output);
            } else if (line.trim().startsWith(CLOSE_BLOCK)) {
                // A closing "}}" followed by more columns is split at its commas like a select
                // list.
                if (Pattern.compile(COMMA_REGEX).matcher(line).find()) {
                    depth--;
                    appendIndentedLine(depth, line, output, true);
                } else {
                    depth--;
                    appendIndented(depth, line, output);
                }
            } else if (line.trim().startsWith(SELECT_KEYWORD)) {
                // From here until FROM at this depth, line breaks are suppressed and the lines are
                // joined.
                selectMap.put(depth, true);
                if (Pattern.compile(COMMA_REGEX).matcher(line).find()) {
                    appendIndentedLine(depth, line, output, true);
                } else {
                    appendIndented(depth, line, output);
                }
            } else if (line.trim().startsWith(FROM_KEYWORD)) {
                // The break placed before FROM ends the joined select list.
                selectMap.put(depth, false);
                output.append(LINE_SEPARATOR);
                appendIndented(depth, line, output);
            } else if (BooleanUtils.isTrue(selectMap.get(depth))) {
                output.append(" ");
                appendIndentedLine(depth, line.trim(), output, false);
            } else {
                appendIndented(depth, line, output);
            }
            // The AND of a BETWEEN stays on the same line
            if (line.toUpperCase().contains(BETWEEN_KEYWORD)) {
                output.append(" ");
                indentFlag = true;
            } else if (BooleanUtils.isNotTrue(selectMap.get(depth))) {
                output.append(LINE_SEPARATOR);
            }
        }
        return output.toString();
    }

    private static void appendIndented(int depth, String line, StringBuilder output) {
        if (depth > 0) {
            // leftPad of a single space gives depth times 10 spaces, e.g. 20 at depth 2.
            output.append(StringUtils.leftPad(" ", depth * INDENT_WIDTH));
        }
        output.append(line);
    }

    private static void appendIndentedLine(int depth, String line, StringBuilder output, boolean indentFirst) {
        if (indentFirst && depth > 0) {
            line = StringUtils.leftPad(" ", depth * INDENT_WIDTH) + line;
        }
        // Continuation lines sit one level deeper, e.g. 10 spaces at depth 0.
        appendSplitItems(StringUtils
                .leftPad(" ", (depth + 1) * INDENT_WIDTH), line, output);
    }

    private static void appendSplitItems(String indent, String input, StringBuilder output) {
        // The -1 limit keeps trailing empty items, so a trailing comma is still written back.
        String[] items = input.split(COMMA_REGEX, -1);
        int lastIndex = items.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            String item = items[i];
            output.append(item);
            output.append(COMMA_SEPARATOR);
            // E.g. "a AS x, b, c AS y" is written as "a AS x, ", a break with the indent, then "b,
            // c AS y"; AS needs whitespace on both sides to count.
            if (Pattern.compile(AS_REGEX).matcher(item).find()) {
                output.append(LINE_SEPARATOR);
                output.append(indent);
            }
        }
        output.append(items[lastIndex]);
    }

}
