/*
 * Reformats a Flexible Search query into aligned lines in two passes over a copy whose quoted
 * literals are hidden behind placeholders. structurize collapses whitespace and uppercases SELECT
 * and the clause keywords. It starts each of them on a new line, right-aligned in a ten-character
 * column, and breaks lines around {{ }} subquery braces and UNION. refine then walks those lines,
 * tracking subquery depth and whether each depth is still in its select list, indenting ten spaces
 * per depth and rejoining select-list lines and BETWEEN ranges. Literals go back only after both
 * passes, so their text is never reformatted.
 */
package com.epam.yplugin.flexsearch.editor.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Flexible Search query formatter.
 */
public class FlexSearchQueryFormatter {

    public static String format(final String query) {
        // Example: "select {pk} from {Product} where {code}='a b'" comes back as a line break,
        // then "   SELECT {pk}", "     FROM {Product}" and "    WHERE {code}='a b'" each ending in
        // a line break.
        return formatKeepingLiterals(query, masked -> refine(structurize(masked)));
    }

    /**
     * Applies formatter with the query's string literals set aside, then puts them back, so their
     * spaces, commas and keywords stay as written. SqlFormatter formats through this too.
     */
    static String formatKeepingLiterals(final String query, final UnaryOperator<String> formatter) {
        // Placeholders are numbered in order of appearance, so the number N between two marks maps
        // back to literals.get(N); a comma inside 'a, b' is therefore never split as a field
        // separator.
        final List<String> literals = new ArrayList<>();
        final String masked = STRING_LITERAL_PATTERN.matcher(query).replaceAll(literal -> {
            literals.add(literal.group());
            return LITERAL_MARK + (literals.size() - 1) + LITERAL_MARK;
        });
        // quoteReplacement keeps $ and backslashes inside a literal from being read as group
        // references when it is put back.
        return LITERAL_PLACEHOLDER_PATTERN.matcher(formatter.apply(masked)).replaceAll(
                placeholder -> Matcher.quoteReplacement(literals.get(Integer.parseInt(placeholder.group(1)))));
    }

    /**
     * LEFT JOIN and LEFT OUTER JOIN are first swapped for a marker so the JOIN pass in
     * processClauses cannot split them, and both come back as LEFT JOIN on a line of their own. {{
     * opens a line padded to 12 columns, and }} before ) or UNION closes one, with UNION put on
     * the following line.
     */
    public static String structurize(final String query) {
        String string = query.replaceAll(WHITESPACES, " ")
                .replaceAll(CASE_INSENSITIVE + LEFT_JOIN, LEFT_JOIN_MARKER)
                .replaceAll(CASE_INSENSITIVE + LEFT_OUTER_JOIN, LEFT_JOIN_MARKER);
        string = processClauses(string);
        return string.replace(LEFT_JOIN_MARKER, LINE_SEPARATOR + LEFT_JOIN)
                .replaceAll(CASE_INSENSITIVE + SELECT, LINE_SEPARATOR + StringUtils.leftPad(SELECT, LEFT_PAD_LENGTH))
                .replace(LEFT_BRACES, LINE_SEPARATOR + StringUtils.leftPad(LEFT_BRACES, BRACES_LEFT_PAD_LENGTH))
                .replaceAll(SUBQUERY_RIGHT_BRACES, LINE_SEPARATOR + StringUtils.leftPad(RIGHT_BRACES, BRACES_LEFT_PAD_LENGTH) + RIGHT_PARENTHESIS)
                .replaceAll(CASE_INSENSITIVE + BEFORE_UNION_RIGHT_BRACES, LINE_SEPARATOR + StringUtils.leftPad(RIGHT_BRACES, BRACES_LEFT_PAD_LENGTH)
                        + LINE_SEPARATOR + StringUtils.leftPad(UNION, UNION_LEFT_PAD_LENGTH));
    }

    /**
     * For each QueryClause, a keyword glued to a preceding ) or } first gets a space so the
     * space-delimited toString pattern can match it; each match then starts a new line with the
     * keyword uppercased and padded, e.g. " where " becomes a line break plus "    WHERE ".
     */
    private static String processClauses(String string) {
        for (final QueryClause queryClause : QueryClause.values()) {
            string =
                    string.replaceAll(RIGHT_PARENTHESIS_REGEX + CASE_INSENSITIVE + queryClause.getClause(), RIGHT_PARENTHESIS + " "
                            + queryClause.getClause())
                            .replaceAll(
                                    RIGHT_BRACE + CASE_INSENSITIVE + queryClause.getClause(),
                                    RIGHT_BRACE + " " + queryClause.getClause())
                            .replaceAll(
                                    CASE_INSENSITIVE + queryClause.toString(),
                                    LINE_SEPARATOR + StringUtils.leftPad(queryClause.toString(), LEFT_PAD_LENGTH));
        }
        return string;
    }

    /**
     * While a depth is in its select list (isBeforeFrom true), lines are appended without their
     * break, so SELECT, continuation lines and a nested {{ stay joined; the FROM branch supplies
     * the missing break. A depth with no map entry counts as not in a select list.
     */
    private static String refine(final String structurizedQuery) {
        final StringBuilder queryBuilder = new StringBuilder();
        boolean isBetweenFound = false;
        int bracesLevel = 0;
        final Map<Integer, Boolean> isBeforeFrom = new HashMap<Integer, Boolean>();
        for (final String queryLine : structurizedQuery.split(LINE_SEPARATOR)) {
            // A line holding BETWEEN ended in a space instead of a break, so the AND line that
            // structurize split off is trimmed onto it.
            if (isBetweenFound) {
                queryBuilder.append(queryLine.trim());
                isBetweenFound = false;
            } else if (queryLine.trim().startsWith(LEFT_BRACES)) {
                // A subquery opened inside a select list needs a fresh line because the select
                // line was left unterminated.
                if (BooleanUtils.isTrue(isBeforeFrom.get(bracesLevel))) {
                    queryBuilder.append(LINE_SEPARATOR);
                }
                appendQueryLine(bracesLevel++, queryLine, queryBuilder);
            } else if (queryLine.trim().startsWith(RIGHT_BRACES)) {
                // A comma after }} means more result fields follow the subquery, so they are laid
                // out like a select list at the outer depth.
                if (FIELD_SEPARATOR_PATTERN.matcher(queryLine).find()) {
                    bracesLevel--;
                    refineResultFields(bracesLevel, queryLine, queryBuilder, true);
                } else {
                    appendQueryLine(--bracesLevel, queryLine, queryBuilder);
                }
            } else if (queryLine.trim().startsWith(SELECT)) {
                isBeforeFrom.put(bracesLevel, Boolean.TRUE);
                if (FIELD_SEPARATOR_PATTERN.matcher(queryLine).find()) {
                    refineResultFields(bracesLevel, queryLine, queryBuilder, true);
                } else {
                    appendQueryLine(bracesLevel, queryLine, queryBuilder);
                }
            } else if (queryLine.trim().startsWith(FROM)) {
                isBeforeFrom.put(bracesLevel, Boolean.FALSE);
                queryBuilder.append(LINE_SEPARATOR);
                appendQueryLine(bracesLevel, queryLine, queryBuilder);
            } else if (BooleanUtils.isTrue(isBeforeFrom.get(bracesLevel))) {
                queryBuilder.append(" ");
                // A select-list line split off by structurize, such as one starting with AND or
                // OR, joins the previous line with one space and loses its own padding.
                refineResultFields(bracesLevel, queryLine.trim(), queryBuilder, false);
            } else {
                appendQueryLine(bracesLevel, queryLine, queryBuilder);
            }
            if (queryLine.toUpperCase().contains(BETWEEN)) {
                queryBuilder.append(" ");
                isBetweenFound = true;
            } else if (BooleanUtils.isNotTrue(isBeforeFrom.get(bracesLevel))) {
                queryBuilder.append(LINE_SEPARATOR);
            }
        }
        return queryBuilder.toString();
    }

    /**
     * Adds 10 spaces per subquery depth on top of the keyword padding the line already carries;
     * depth 0 adds nothing.
     */
    private static void appendQueryLine(
            final int bracesLevel,
            final String queryLine,
            final StringBuilder queryBuilder) {
        if (bracesLevel > 0) {
            queryBuilder.append(StringUtils.leftPad(" ", SUBQUERY_LEFT_PAD_LENGTH * bracesLevel));
        }
        queryBuilder.append(queryLine);
    }

    /**
     * Continuation fields get 10 * (depth + 1) spaces, which at depth 0 puts them under the first
     * field after "   SELECT ".
     */
    private static void refineResultFields(
            final int bracesLevel,
            final String fieldsLine,
            final StringBuilder queryBuilder,
            final boolean isAddLeftPad) {
        String paddedLine = fieldsLine;
        if (isAddLeftPad && bracesLevel > 0) {
            paddedLine = StringUtils.leftPad(" ", SUBQUERY_LEFT_PAD_LENGTH * bracesLevel) + fieldsLine;
        }
        final String currentLeftPad = StringUtils.leftPad(" ", SUBQUERY_LEFT_PAD_LENGTH * (bracesLevel + 1));
        refineResultFields(currentLeftPad, paddedLine, queryBuilder);
    }

    /**
     * Splits on commas and their surrounding spaces, keeping empty trailing fields because of the
     * -1 limit, and rejoins with ", ", breaking only after a field with an AS alias: "   SELECT
     * {pk} AS p, {code}, {name} AS n" gives "   SELECT {pk} AS p, " then a padded "{code}, {name}
     * AS n".
     */
    private static void refineResultFields(
            final String currentLeftPad,
            final String fieldsLine,
            final StringBuilder queryBuilder) {
        final String[] fields = fieldsLine.split(FIELD_SEPARATOR_REGEXP, -1);
        final int maxIndex = fields.length - 1;
        for (int i = 0; i < maxIndex; i++) {
            final String field = fields[i];
            queryBuilder.append(field);
            queryBuilder.append(FIELD_SEPARATOR);
            if (Pattern.compile(AS_REGEXP).matcher(field).find()) {
                queryBuilder.append(LINE_SEPARATOR);
                queryBuilder.append(currentLeftPad);
            }
        }
        queryBuilder.append(fields[maxIndex]);
    }

    private static final String WHITESPACES = "\\s+";
    /**
     * A quoted literal; a doubled quote inside it stands for one quote.
     */
    private static final Pattern STRING_LITERAL_PATTERN = Pattern.compile("'(?:[^']++|'')*+'");
    /**
     * A private-use character: no whitespace, so trimming and the clause patterns leave it alone.
     */
    private static final String LITERAL_MARK = "\uE000";
    private static final Pattern LITERAL_PLACEHOLDER_PATTERN = Pattern.compile(LITERAL_MARK + "(\\d+)" + LITERAL_MARK);
    private static final String CASE_INSENSITIVE = "(?i)";

    private static final String SELECT = "SELECT ";
    private static final String FROM = "FROM ";
    private static final String LEFT_JOIN = "LEFT JOIN ";
    private static final String LEFT_OUTER_JOIN = "LEFT OUTER JOIN ";
    private static final String LEFT_JOIN_MARKER = "LEFTJOIN";
    private static final String RIGHT_PARENTHESIS_REGEX = "\\)";
    private static final String RIGHT_PARENTHESIS = ")";
    private static final String RIGHT_BRACE = "}";
    private static final String LEFT_BRACES = "{{";
    private static final String RIGHT_BRACES = "}}";
    private static final String SUBQUERY_RIGHT_BRACES = RIGHT_BRACES + "(\\s*\\))";
    private static final String BEFORE_UNION_RIGHT_BRACES = RIGHT_BRACES + "(\\s*UNION)";
    private static final String UNION = " UNION";
    private static final String BETWEEN = " BETWEEN ";
    private static final String FIELD_SEPARATOR_REGEXP = "\\s*,\\s*";
    private static final Pattern FIELD_SEPARATOR_PATTERN = Pattern.compile(FIELD_SEPARATOR_REGEXP);
    private static final String AS_REGEXP = CASE_INSENSITIVE + "\\s+AS\\s+";
    private static final String FIELD_SEPARATOR = ", ";

    private static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * Ten, the length of "LEFT JOIN ", the widest keyword; shorter keywords are left-padded to it
     * so they line up on the right.
     */
    private static final int LEFT_PAD_LENGTH = LEFT_JOIN.length();
    private static final int BRACES_LEFT_PAD_LENGTH = LEFT_PAD_LENGTH + 2;
    private static final int UNION_LEFT_PAD_LENGTH = LEFT_PAD_LENGTH + 5;
    private static final int SUBQUERY_LEFT_PAD_LENGTH = 10;

    /**
     * getClause carries a trailing space and toString adds a leading one, so " OR " matches the
     * word but not the OR inside ORDER or COLOR.
     */
    enum QueryClause {
        FROM(FlexSearchQueryFormatter.FROM), JOIN("JOIN "), WHERE("WHERE "), AND("AND "), OR("OR "), GROUP_BY(
                "GROUP BY "), HAVING("HAVING "), ORDER_BY("ORDER BY ");

        private final String clause;

        private QueryClause(final String clause) {
            this.clause = clause;
        }

        String getClause() {
            return this.clause;
        }

        @Override
        public String toString() {
            return new StringBuilder(" ").append(getClause()).toString();
        }

    }

}
