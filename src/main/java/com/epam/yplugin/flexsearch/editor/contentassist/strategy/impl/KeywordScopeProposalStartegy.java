/*
 * Offers query keywords for content assist at a document offset. getProposals first takes the word
 * just before the offset. With no such word, findProposals tests the preceding text against a
 * chain of patterns and offers only the keyword that fits the clause being written, falling back
 * to the whole list. With a word, it offers every keyword from this class and from
 * BasicConditionScopeProposalStrategy that starts with it, ignoring case. Either way the list
 * passes through sortProposals.
 */
package com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl;

import com.epam.yplugin.flexsearch.editor.contentassist.strategy.ProposalStrategy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Strategy which adds the proper keyword proposals for specified place in a document
 */
public class KeywordScopeProposalStartegy extends ProposalStrategy {

  /**
   * The full keyword list, used both for prefix filtering and as the fallback when no context
   * pattern in findProposals matches.
   */
  public static final String[] PROPOSAL_KEYWORDS =
      {"SELECT", "FROM", "WHERE", "ORDER BY", "GROUP BY", "AS", "DISTINCT", "JOIN", "LEFT JOIN", "ON", "CONCAT", "WHEN", "THEN",
          "ELSE", "CASE", "END", "COUNT"};

  /**
   * Offered alone after a complete aliased type or a complete ON equality, where the next step can
   * only be another join.
   */
  public static final String[] JOIN_SCOPE_KEYWORDS = {"JOIN", "LEFT JOIN"};

  @Override
  public List<ICompletionProposal> getProposals(int documentOffset, int selectionLength) {
    List<ICompletionProposal> proposals = new ArrayList<>();
    // The pattern allows whitespace before the word, so the prefix may begin with a space or tab
    // and the filters trim it. Text ending in whitespace or a symbol yields no word, and that case
    // chooses by context instead.
    String prefix = getMatchedString(documentOffset, "(^|\\s++)\\w++$");
    if (prefix.isEmpty()) {
      findProposals(documentOffset, selectionLength, proposals);
    } else {
      findFilteredKeywords(documentOffset, selectionLength, proposals, prefix);
    }

    return sortProposals(proposals);
  }

  private void findFilteredKeywords(int documentOffset, int selectionLength, List<ICompletionProposal> proposals, String prefix) {
    // relevant proposals will be also checked by trim operator
    for (String keyword : PROPOSAL_KEYWORDS) {
      // Example: ' le' trims to 'le' and matches only 'LEFT JOIN', while 'c' matches CONCAT, CASE
      // and COUNT.
      if (keyword.toLowerCase().startsWith(prefix.trim().toLowerCase())) {
        addProposal(documentOffset, selectionLength, proposals, keyword);
      }
    }
    // Condition keywords from the other strategy are checked the same way, so one prefix can
    // complete either kind.
    for (String keyword : BasicConditionScopeProposalStrategy.BASIC_CONDITION_PROPOSAL_KEYWORDS) {
      if (keyword.toLowerCase().startsWith(prefix.trim().toLowerCase())) {
        addProposal(documentOffset, selectionLength, proposals, keyword);
      }
    }
  }

  /**
   * The branches are tried in order and only the first match adds anything, so the order settles
   * overlapping cases. For example, 'JOIN Category AS c ' fits both the ON test and the later
   * join-keyword test, and ON wins because it is checked first.
   */
  private void findProposals(int documentOffset, int selectionLength, List<ICompletionProposal> proposals) {
    // Matches a finished select list: SELECT or DISTINCT followed by '*' or by comma-separated
    // items. Each item is a braced attribute such as {p:code}, a COUNT({...}) call, or a
    // parenthesised CASE ... END with an optional alias. Example: 'SELECT {p:code}, COUNT({p.pk})
    // ' leads to FROM.
    if (matchRegexBefore(documentOffset, "(SELECT|DISTINCT)" // SELECT or DISTINCT
        + "("
        + "((\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)" // CASE expression
        + "|(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)" // COUNT(
                                                                                                                                                 // operator
        + "|(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)" // simple type filter
        + ")((,\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)*(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)*(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*)*" // CASE
                                                                                                                                                                                                                                                                                                                // expresions
                                                                                                                                                                                                                                                                                                                // with
                                                                                                                                                                                                                                                                                                                // comma
                                                                                                                                                                                                                                                                                                                // separator
        + "|\\s*+\\*\\s*+" // all properties
        + ")$")) {
      addProposal(documentOffset, selectionLength, proposals, "FROM");
    } else if (matchRegexBefore(documentOffset, "(\\s*+FROM\\s*+\\{" // FROM keyword
        + "\\s*+\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?"
        + "(" // join condition
        + "\\s*+(JOIN|LEFT JOIN)\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?" // join
                                                                     // keywords
        + "\\s*+ON\\s*+\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\s*+=" // on
                                                                                                                                 // clause
        + "\\s*+\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+" // condition's
                                                                                                                     // expresion
        + ")++" // multiple conditions
        + "\\s*+\\}\\s*+" // close
        + "$|\\s*+FROM\\s*+\\{\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?\\}\\s*+"
        + ")$")) {
      // Reached after a closed FROM clause: either a single {Type AS alias}, or a type followed by
      // one or more JOIN ... ON {a.x} = {b.y} parts before the closing brace. Example: 'FROM
      // {Product AS p} ' gives WHERE.
      addProposal(documentOffset, selectionLength, proposals, "WHERE");
    } else if (matchRegexBefore(documentOffset, "^\\s*+$")) { // first SELECT
                                                              // keyword after
                                                              // editor's open
      addProposal(documentOffset, selectionLength, proposals, "SELECT");
    } else if (matchRegexBefore(documentOffset, "JOIN\\s++\\w++\\s++AS\\s++\\w++\\s*+\\w*+$")) { // join
                                                                                                 // conditions
      addProposal(documentOffset, selectionLength, proposals, "ON");
    } else if (matchRegexBefore(documentOffset, "(FROM\\s*+\\{|JOIN)\\s*+\\w++\\s*+$")) { // AS
                                                                                         // keyword
      addProposal(documentOffset, selectionLength, proposals, "AS");
    } else if (matchRegexBefore(documentOffset, "ON\\s*+\\{\\s*+\\w++(:|\\.)\\w++}\\s*+$")) {
      // Reached right after the left side of an ON condition, such as 'ON {p.pk} '. This pattern
      // allows no spaces inside the braces and no bracket or modifier parts.
      addProposal(documentOffset, selectionLength, proposals, "=");
    }
    // JOIN keywords for select
    else if (matchRegexBefore(documentOffset,
        "((\\w++\\s++AS\\s++\\w++\\s++$)|(ON\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+=\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+$))")) {
      // Here an alias such as 'Product AS p ' or a whole ON equality has just ended, so only JOIN
      // and LEFT JOIN are offered.
      addProposals(documentOffset, selectionLength, proposals, JOIN_SCOPE_KEYWORDS);
    } else {
      addProposals(documentOffset, selectionLength, proposals, PROPOSAL_KEYWORDS);
    }
  }

}
