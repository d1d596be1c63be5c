/*
 * Offers AND and OR inside a WHERE clause or after a WHEN not followed by COUNT, and ORDER BY and
 * GROUP BY unless the cursor's line holds a WHEN; these proposals replace only the selection at
 * the cursor.
 */
package com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl;

import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchCompletionProposal;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.ProposalStrategy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class BasicConditionScopeProposalStrategy extends ProposalStrategy {

	public static final String[] BASIC_CONDITION_PROPOSAL_KEYWORDS = new String[] { "AND", "OR" };
	
	@Override
	public List<ICompletionProposal> getProposals(int documentOffset, int selectionLength) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();

		if (matchRegexBefore(documentOffset, "WHEN\\s*+(?!COUNT)|WHERE(.*+\\s*+)++$")) {
			for (String proposal : BASIC_CONDITION_PROPOSAL_KEYWORDS) {
				proposals.add(new FlexSearchCompletionProposal(proposal , documentOffset, selectionLength, proposal, getPrefix(documentOffset)));
			}
		}
		// Without DOTALL, .* stops at a newline, so only a WHEN on the cursor's own line, between
		// non-word characters, suppresses these.
		if (!matchRegexBefore(documentOffset, "\\WWHEN\\W.*$")) {
			proposals.add(new FlexSearchCompletionProposal("ORDER BY", documentOffset, selectionLength, "ORDER BY", getPrefix(documentOffset)));
			proposals.add(new FlexSearchCompletionProposal("GROUP BY", documentOffset, selectionLength, "GROUP BY", getPrefix(documentOffset)));
		}
		return sortProposals(proposals);
	}


	
}
