/*
 * Checks the text FlexSearchQueryFormatter.format produces. Two tests compare whole layouts and
 * two only look for substrings that must survive. The layout tests strip trailing whitespace and
 * drop the first line separator, because the formatted text is expected to start with a line
 * break.
 */
package com.epam.yplugin.flexsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.yplugin.flexsearch.editor.format.FlexSearchQueryFormatter;

import org.junit.jupiter.api.Test;

/** The layout the Format button and Ctrl+Shift+F give: a clause per line, keywords right-aligned, sub-queries indented. */
class FlexSearchQueryFormatterTest {

  @Test
  void clausesJoinsBetweenAndSubQueryLayout() {
    // Mixes lower-case keywords, a LEFT JOIN inside the FROM braces, an IN sub-query in double
    // braces and a BETWEEN, so one query covers every clause kind, the join break and sub-query
    // indentation.
    String query = "select {p:code}, {p:name} as n from {Product as p left join Category as c on {p.pk} = {c.pk}}"
        + " where {p:code} like '%a%' and {p:pk} in ({{ select {pk} from {Product} where {code} = 'x' }})"
        + " or {p:pk} between 1 and 5 order by {p:code} ";
    // Keywords are right-aligned to nine characters, the width of "LEFT JOIN", plus a space. The
    // sub-query lines are pushed ten more columns right, so "SELECT" there starts after 13 spaces.
    // Clause keywords become upper case, but "like" and "as" stay as typed. The AND inside BETWEEN
    // is upper-cased without starting a new line. Trailing spaces inside a line, such as after "{p
    // as p", are kept because stripTrailing only trims the end of the whole text.
    assertEquals(String.join(System.lineSeparator(),
        "   SELECT {p:code}, {p:name} as n",
        "     FROM {Product as p ",
        "LEFT JOIN Category as c on {p.pk} = {c.pk}}",
        "    WHERE {p:code} like '%a%'",
        "      AND {p:pk} in (",
        "          {{ ",
        "             SELECT {pk}",
        "               FROM {Product}",
        "              WHERE {code} = 'x' ",
        "          }})",
        "       OR {p:pk} between 1 AND 5",
        " ORDER BY {p:code}"),
        FlexSearchQueryFormatter.format(query).stripTrailing().substring(System.lineSeparator().length()));
  }

  @Test
  void aliasedSelectFieldsWrapOneLevelDeeper() {
    // With three fields, two of them aliased, each field goes on its own line. Continuation lines
    // are indented ten spaces so they line up under the first field, and each keeps its trailing
    // comma and space.
    String query = "SELECT {a.code} AS c, {a.pk} AS k, {a.name} FROM {A AS a} WHERE {a.x} = 1 GROUP BY {a.code} ORDER BY {a.pk}";
    assertEquals(String.join(System.lineSeparator(),
        "   SELECT {a.code} AS c, ",
        "          {a.pk} AS k, ",
        "          {a.name}",
        "     FROM {A AS a}",
        "    WHERE {a.x} = 1",
        " GROUP BY {a.code}",
        " ORDER BY {a.pk}"),
        FlexSearchQueryFormatter.format(query).stripTrailing().substring(System.lineSeparator().length()));
  }

  @Test
  void theCommaBeforeASubQueryColumnIsKept() {
    // A double-brace sub-query used as a select column comes right after a comma. The assertion
    // only requires that the comma and the space after it stay next to the first column.
    String formatted = FlexSearchQueryFormatter.format(
        "SELECT {p.pk}, {{ SELECT {c.code} FROM {Category AS c} }} AS cat FROM {Product AS p}");
    assertTrue(formatted.contains("SELECT {p.pk}, "), formatted);
  }

  @Test
  void stringLiteralsKeepTheirSpacesCommasAndKeywords() {
    // The literals hold a keyword ("from"), a comma, double spaces and an escaped quote (''). None
    // of these may trigger a line break, a keyword change or space collapsing.
    String formatted = FlexSearchQueryFormatter.format(
        "SELECT {pk} FROM {Product} WHERE {name} = 'a  from b, c' OR {code} BETWEEN 'x' AND 'it''s  y'");
    assertTrue(formatted.contains("{name} = 'a  from b, c'"), formatted);
    assertTrue(formatted.contains("BETWEEN 'x' AND 'it''s  y'"), formatted);
  }
}
