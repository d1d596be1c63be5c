/*
 * Offers AND and OR inside a WHERE or WHEN condition, and ORDER BY and GROUP BY outside a WHEN
 * line, and returns them sorted by display text.
 */
package com.epam.yplugin.flexsearch.completion.alias;

import com.epam.yplugin.flexsearch.contentassist2.FlexCompletionProposal;
import com.epam.yplugin.flexsearch.contentassist3.ProposalProviderBase;

import java.util.ArrayList;
import java.util.List;

public class ClauseProposals extends ProposalProviderBase {
	public static final String[] LOGICAL_OPERATORS = new String[]{
			"AND",
			"OR"
	};
	
	@Override
	public List computeProposals(int documentOffset, int contentAssistLength) {
		List returnProposals = new ArrayList();
		
		// Either alternative is enough: a WHEN followed by whitespace but not by COUNT, or a WHERE
		// anywhere earlier in the text.
		if(matchesBefore(documentOffset, "WHEN\\s*+(?!COUNT)|WHERE(.*+\\s*+)++$")){
			for(String logicOperator : LOGICAL_OPERATORS){
				returnProposals.add(new FlexCompletionProposal(logicOperator, documentOffset, contentAssistLength, logicOperator, getCurrentWord(documentOffset)));
			}
		}
		
		// The dot stops at line breaks, so only a WHEN set off by non-word characters on the
		// cursor's line holds these two back.
		if(!matchesBefore(documentOffset, "\\WWHEN\\W.*$")){
			returnProposals.add(new FlexCompletionProposal("ORDER BY", documentOffset, contentAssistLength, "ORDER BY", getCurrentWord(documentOffset)));
			returnProposals.add(new FlexCompletionProposal("GROUP BY", documentOffset, contentAssistLength, "GROUP BY", getCurrentWord(documentOffset)));
		} 
		
		return sortProposals(returnProposals);
	}
}
