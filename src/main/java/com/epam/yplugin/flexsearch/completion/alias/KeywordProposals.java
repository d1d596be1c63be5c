/*
 * Suggests query keywords at the cursor. While a word is being typed, every keyword and logical
 * operator that starts with it is offered. Otherwise a chain of patterns over the text before the
 * cursor picks the keyword that fits the position in a SELECT ... FROM {...} query, and falls back
 * to the whole keyword list. Proposals replace the whole word around the cursor.
 */
package com.epam.yplugin.flexsearch.completion.alias;

import com.epam.yplugin.flexsearch.contentassist3.ProposalProviderBase;

import java.util.ArrayList;
import java.util.List;

public class KeywordProposals extends ProposalProviderBase {
	public static final String[] KEYWORDS = new String[]{
			"SELECT",
			"FROM",
			"WHERE",
			"ORDER BY",
			"GROUP BY",
			"AS",
			"DISTINCT",
			"JOIN",
			"LEFT JOIN",
			"ON",
			"CONCAT",
			"WHEN",
			"THEN",
			"ELSE",
			"CASE",
			"END",
			"COUNT"
	};
	
	public static final String[] JOIN_KEYWORDS = new String[]{
		"JOIN",
		"LEFT JOIN"
	};
	
	@Override
	public List computeProposals(int documentOffset, int contentAssistLength) {
		ArrayList returnProposals = new ArrayList();
		
		// The word must touch the cursor and either start the text or follow whitespace, so after
		// a space or a dot this is empty.
		String partialKeyword = findMatchBefore(documentOffset, "(^|\\s++)\\w++$");
		
		if(partialKeyword.isEmpty()){
			addKeywordsForContext(documentOffset, contentAssistLength, returnProposals);
		} else {
			addMatchingKeywords(documentOffset, contentAssistLength, returnProposals, partialKeyword);
		}
		
		return sortProposals(returnProposals);
	}

	private void addMatchingKeywords(int documentOffset, int contentAssistLength, List returnProposals, String partialKeyword) {
		for(String keyword : KEYWORDS){
			// Case-insensitive prefix test: typing "o" yields ORDER BY and ON, and OR from the
			// logical operators.
			if(keyword.toLowerCase().startsWith(partialKeyword.trim().toLowerCase())){
				addProposal(documentOffset, contentAssistLength, returnProposals, keyword);
			}
		}
		
		for(String operator : ClauseProposals.LOGICAL_OPERATORS){
			if(operator.toLowerCase().startsWith(partialKeyword.trim().toLowerCase())){
				addProposal(documentOffset, contentAssistLength, returnProposals, operator);
			}
		}
	}

	private void addKeywordsForContext(int documentOffset, int contentAssistLength, List returnProposals) {
		// Branches are tried in order and the first match decides. This one spots a finished
		// projection list: braced fields such as {p.code} or {p:name[en]}, COUNT({...}), (CASE ...
		// END) AS x, joined by commas, or a lone *.
		if(matchesBefore(documentOffset, "(SELECT|DISTINCT)(((\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)"
									+ "|(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?"
									+ "\\}\\s*+\\)\\s*+)"
									+ "|(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))"
									+ "((,\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)*"
									+ "(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?"
									+ "\\}\\s*+\\)\\s*+)*"
									+ "(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*)*"
									+ "|\\s*+\\*\\s*+)$")){
			addProposal(documentOffset, contentAssistLength, returnProposals, "FROM");
		} else if(matchesBefore(documentOffset, "(\\s*+FROM\\s*+\\{\\s*+\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?(\\s*+(JOIN|LEFT JOIN)\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?\\s*+ON\\s*+\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\s*+=\\s*+\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)++\\s*+\\}\\s*+$|\\s*+FROM\\s*+\\{\\s*+\\w++\\s*+(AS\\s*+\\w++\\s*+)?\\}\\s*+)$")){
			addProposal(documentOffset, contentAssistLength, returnProposals, "WHERE");
		} else if(matchesBefore(documentOffset, "^\\s*+$")){
			addProposal(documentOffset, contentAssistLength, returnProposals, "SELECT");
		} else if(matchesBefore(documentOffset, "JOIN\\s++\\w++\\s++AS\\s++\\w++\\s*+\\w*+$")){
			addProposal(documentOffset, contentAssistLength, returnProposals, "ON");
		} else if(matchesBefore(documentOffset, "(FROM\\s*+\\{|JOIN)\\s*+\\w++\\s*+$")){
			addProposal(documentOffset, contentAssistLength, returnProposals, "AS");
		} else if(matchesBefore(documentOffset, "ON\\s*+\\{\\s*+\\w++(:|\\.)\\w++}\\s*+$")){
			addProposal(documentOffset, contentAssistLength, returnProposals, "=");
		} else if(matchesBefore(documentOffset, "((\\w++\\s++AS\\s++\\w++\\s++$)"
										+ "|(ON\\s*+\\{\\s*+\\w++\\s*+" 
										+ "(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+=\\s*+\\{\\s*+\\w++\\s*+" 
										+ "(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+$))")){
			addProposals(documentOffset, contentAssistLength, returnProposals, JOIN_KEYWORDS);
		} else {
			addProposals(documentOffset, contentAssistLength, returnProposals, KEYWORDS);
		}
	}
}
