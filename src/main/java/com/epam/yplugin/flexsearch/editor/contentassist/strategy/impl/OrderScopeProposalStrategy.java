/*
 * Completes the sort directions ASC and DESC: both when no word precedes the offset, otherwise
 * those starting with the trimmed word, ignoring case, sorted by sortProposals.
 */
package com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl;

import com.epam.yplugin.flexsearch.editor.contentassist.strategy.ProposalStrategy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class OrderScopeProposalStrategy extends ProposalStrategy {

  public static final String[] ORDER_PROPOSAL_KEYWORDS = {"ASC", "DESC"};

  @Override
  public List<ICompletionProposal> getProposals(int documentOffset, int selectionLength) {
    List<ICompletionProposal> proposals = new ArrayList<>();
    // The match can carry leading whitespace, hence the trim below; for example, ' de' offers only
    // DESC.
    String prefix = getMatchedString(documentOffset, "(^|\\s++)\\w++$");

    if (prefix.isEmpty()) {
      for (String keyword : ORDER_PROPOSAL_KEYWORDS) {
        addProposal(documentOffset, selectionLength, proposals, keyword);
      }
    } else {
      // relevant proposals will be also checked by trim operator
      for (String keyword : ORDER_PROPOSAL_KEYWORDS) {
        if (keyword.toLowerCase().startsWith(prefix.trim().toLowerCase())) {
          addProposal(documentOffset, selectionLength, proposals, keyword);
        }
      }
    }

    return sortProposals(proposals);
  }
}
