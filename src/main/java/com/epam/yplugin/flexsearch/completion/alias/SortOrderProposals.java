/*
 * Offers ASC and DESC: both when no word touches the cursor, otherwise those starting with the
 * typed word, compared case-insensitively, so "de" leaves DESC.
 */
package com.epam.yplugin.flexsearch.completion.alias;

import com.epam.yplugin.flexsearch.contentassist3.ProposalProviderBase;

import java.util.ArrayList;
import java.util.List;

public class SortOrderProposals extends ProposalProviderBase {
	public static final String[] SORT_DIRECTIONS = new String[]{
			"ASC",
			"DESC"
	};
	
	@Override
	public List computeProposals(int documentOffset, int contentAssistLength) {
		ArrayList returnProposals = new ArrayList();
		
		// Same partial-word pattern as KeywordProposals; it is empty after whitespace or
		// punctuation.
		String partialKeyword = findMatchBefore(documentOffset, "(^|\\s++)\\w++$");
		
		if(partialKeyword.isEmpty()){
			for(String keyword : SORT_DIRECTIONS){
				addProposal(documentOffset, contentAssistLength, returnProposals, keyword);
			}
		} else {
			for(String keyword : SORT_DIRECTIONS){
				if(keyword.toLowerCase().startsWith(partialKeyword.toLowerCase())){
					addProposal(documentOffset, contentAssistLength, returnProposals, keyword);
				}
			}
		}
		
		return sortProposals(returnProposals);
	}
}
