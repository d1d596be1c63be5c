/*
 * Suggests the parts of a SELECT list. Right after SELECT it offers DISTINCT and a COUNT template,
 * right after WHERE it offers EXISTS subqueries, and where a new projection may start it offers a
 * CASE template. It also offers * after SELECT and braced field references built from the cached
 * items of every aliased type. Keyword proposals are gathered first. Field proposals are filtered
 * by the word at the cursor, and when no column matches, or no word is typed, the full field list
 * is added instead.
 */
package com.epam.yplugin.flexsearch.completion.alias;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.model.ProjectItem;
import com.epam.yplugin.flexsearch.contentassist2.FlexCompletionProposal;
import com.epam.yplugin.flexsearch.contentassist3.ProposalProviderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class SelectProposals extends ProposalProviderBase {
	/**
	 * Word at the cursor, set by addFieldProposals before any field proposal is built and read by
	 * createBracedProposal and createColumnProposal.
	 */
	private String prefix;
	
	@Override
	public List computeProposals(int documentOffset, int contentAssistLength) {
		ArrayList returnProposals = new ArrayList();
		
		// Must run before the field proposals, because their fallback depends on what this step
		// has already added.
		addSelectProposals(documentOffset, contentAssistLength, returnProposals);
		
		addFieldProposals(documentOffset, contentAssistLength, returnProposals);

		return sortProposals(returnProposals);	
	}

	private void addFieldProposals(int documentOffset, int contentAssistLength, List returnProposals) {
		addStarProposal(documentOffset, contentAssistLength, returnProposals);
		
		List columns = getAvailableColumns();
		
		prefix = getCurrentWord(documentOffset);
		// A prefix "p.co" keeps p.code but not p:code, since the two separators give distinct
		// names.
		if(StringUtils.isNotEmpty(prefix)){
			for(String fieldName : (List<String>)columns){
				if(StringUtils.startsWithIgnoreCase(fieldName, prefix)){
					returnProposals.add(createBracedProposal(documentOffset, contentAssistLength, fieldName));				
				}
			}
		}
		
		// Also true for an empty list. So with no prefix, or a prefix matching no column, every
		// column is offered, while any matched column blocks the full list.
		if(containsOnlySelectKeywords(returnProposals)){
			for(String fieldName : (List<String>)columns){
				returnProposals.add(createColumnProposal(documentOffset, contentAssistLength, fieldName));				
			}
		} else return;
	}
	
	private boolean containsOnlySelectKeywords(List returnProposals) {
		int numberOfKeywords = 0;
		for(ICompletionProposal proposal : (List<ICompletionProposal>)returnProposals){
			if(isSelectKeyword(proposal)){
				numberOfKeywords += 1;
			}
		}
		
		if(numberOfKeywords == returnProposals.size()){
			return true;
		} else {
			return false;
		}
	}

	private boolean isSelectKeyword(ICompletionProposal proposal) {
		// Exact display strings of this class's keyword proposals; a field display such as p.code
		// never matches.
		return proposal.getDisplayString().matches("^(\\*|CASE|COUNT|DISTINCT|EXISTS|NOT EXISTS)$");
	}

	@Override
	protected String getCurrentWord(int documentOffset){
		// Unlike the base version this also takes an alias with its separator, so "p.co" or "p:"
		// comes back whole and trimmed.
		return findMatchBefore(documentOffset, "\\w++(:|\\.|)\\w*+$").trim();
	}
	
	/**
	 * Aliases come from the whole document, not only from the text before the cursor.
	 */
	private List getAvailableColumns() {
		Map allCachedItems = CacheManager.getInstance().getMap();
		Map aliasMap = getAliasMap();
		
		return buildQualifiedNames(allCachedItems, aliasMap);
	}

	private List buildQualifiedNames(Map allCachedItems, Map aliasMap) {
		List qualifiedNames = new ArrayList();
				
		for(Map.Entry<String, String> alias : (Set<Map.Entry<String, String>>)aliasMap.entrySet()){
			if(allCachedItems.containsKey(alias.getValue())){
				addQualifiedNames(allCachedItems, qualifiedNames, alias);
			}
		}
		
		return qualifiedNames;
	}

	private void addStarProposal(int documentOffset, int contentAssistLength, List returnProposals) {
		if(matchesBefore(documentOffset, "SELECT\\s*+(DISTINCT)?\\s*+$")){
			returnProposals.add(new FlexCompletionProposal("*", documentOffset, contentAssistLength, "*", getCurrentWord(documentOffset)));
		}
	}

	/**
	 * Each selected item gives two names per alias: alias "p" and item "code" yield p.code and
	 * p:code. Unselected items are left out.
	 */
	private void addQualifiedNames(Map allCachedItems, List qualifiedNames, Map.Entry<String, String> alias) {
		ItemGroup itemGroup = (ItemGroup)allCachedItems.get(alias.getValue());
		
		for(ProjectItem projectItem : itemGroup.getItems()){
			if(projectItem.isSelected()){
				String itemName = projectItem.getName();
				qualifiedNames.add(alias.getKey() + "." + itemName);
				qualifiedNames.add(alias.getKey() + ":" + itemName);
			}			
		}
	}
	
	private void addSelectProposals(int documentOffset, int contentAssistLength, List returnProposals) {
		// Right after SELECT, possibly with a partial word. The template "COUNT (  )" gets cursor
		// offset 8, which falls between its two inner spaces.
		if(matchesBefore(documentOffset, "(\\s*+SELECT\\s*+\\w*+$)")){
			addProposal(documentOffset, contentAssistLength, returnProposals, "DISTINCT");
			returnProposals.add(createProposal(documentOffset, 8, contentAssistLength, "COUNT (  )", "COUNT", WORD_END_PATTERN, WORD_START_PATTERN, getCurrentWord(documentOffset)));
		}
		
		if(matchesBefore(documentOffset, "(\\s*+WHERE\\s*+\\w*+$)")){
			addSubqueryProposal(documentOffset, contentAssistLength, returnProposals, "EXISTS");
			addSubqueryProposal(documentOffset, contentAssistLength, returnProposals, "NOT EXISTS");
		}
		
		// Either directly after SELECT or DISTINCT with an optional partial word, or after a
		// projection list ending in a comma, where another column may start.
		if(matchesBefore(documentOffset, "(SELECT|DISTINCT)((\\s*+\\w*+$)"
								+ "|(((\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)"
								+ "|(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?"
								+ "\\}\\s*+\\)\\s*+)"
								+ "|(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))"
								+ "((,\\s*+\\(\\s*+CASE(\\s*+(?:(?!END\\s*+\\)).)*+\\s*+)+END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)*"
								+ "(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?"
								+ "\\}\\s*+\\)\\s*+)*"
								+ "(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*)*"
								+ "\\s*+,\\s*+))$")){
			returnProposals.add(createCaseProposal(documentOffset, contentAssistLength));
		}
	}
	

	/**
	 * The replacement {p.code} has length 8 and gets cursor offset 9. The start pattern widens the
	 * range back over an open brace with partial field text, an alias with separator, or a plain
	 * word. The end pattern reaches forward to and including the closing brace, and [^\S\n] keeps
	 * both to spaces and tabs rather than line breaks.
	 */
	private FlexCompletionProposal createBracedProposal(int documentOffset, int contentAssistLength, String fieldName) {
		String replacement = String.format("{%s}", fieldName);
		return createProposal(documentOffset, (replacement.length()+1), contentAssistLength,
				replacement
                , fieldName, 
                "(\\{[^\\S\\n]*+(([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]|[^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+)([^\\S\\n]*+[\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]][^\\S\\n]*+)?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+$)"
                												+ "|(\\{?\\s*+\\w++\\s*+[\\.:]\\s*+\\w*+\\s*+$)"
                												+ "|(\\w++$)"
                , "^([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+([\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]])?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+\\}"
                , prefix);
	}

	/**
	 * Builds the same proposal as createBracedProposal, with identical patterns, for the fallback
	 * list of every column.
	 */
	private FlexCompletionProposal createColumnProposal(int documentOffset, int contentAssistLength, String fieldName) {
		String replacement = String.format("{%s}", fieldName);
		return createProposal(documentOffset, (replacement.length()+1), contentAssistLength,
				replacement
												,fieldName
												,"(\\{[^\\S\\n]*+(([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]|[^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+)([^\\S\\n]*+[\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]][^\\S\\n]*+)?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+$)"
														+ "|(\\{?\\s*+\\w++\\s*+[\\.:]\\s*+\\w*+\\s*+$)"
														+ "|(\\w++$)"
												,"^([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+([\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]])?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+\\}"
												,prefix);
	}
}
