/*
 * Suggests comparison operators for the field written just before the cursor. Each FROM {Type AS
 * alias} in the document maps an alias to its type. The field name from the last closed brace
 * before the cursor is then looked up among the cached items of those types, and OperatorHelper
 * supplies the operators for the item found. LIKE operators get a wildcard template and IN
 * operators a subquery template.
 */
package com.epam.yplugin.flexsearch.completion.alias;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.model.ProjectItem;
import com.epam.yplugin.core.OperatorHelper;
import com.epam.yplugin.flexsearch.contentassist3.ProposalProviderBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComparisonProposals extends ProposalProviderBase {
	private OperatorHelper operatorResolver = new OperatorHelper();
	
	@Override
	public List computeProposals(int documentOffset, int contentAssistLength) {		
		List returnProposals = new ArrayList();
		
		Map aliases = findTableAliases();
		String fieldBefore = findFieldBefore(documentOffset);
		
		// Null when no field precedes the cursor or no cached item of an aliased type has that
		// name.
		ProjectItem attribute = findAttributeByName(aliases, fieldBefore);
						
		addProposals(documentOffset, contentAssistLength, returnProposals, operatorResolver.getOperators(attribute));
		
		return sortProposals(returnProposals);
	}
	
	@Override
	protected void addProposal(int documentOffset, int length, List returnProposals, String proposal) {
		if("LIKE".equals(proposal) || "NOT LIKE".equals(proposal)) {
			// For LIKE the replacement is "LIKE '%%' " and the cursor offset is 4 + 3 = 7, which
			// in that string falls between the two percent signs.
			returnProposals.add(createProposal(documentOffset, proposal.length() + 3, length, proposal + " '%%' ", proposal, WORD_END_PATTERN, WORD_START_PATTERN));
		} else if("IN".equals(proposal) || "NOT IN".equals(proposal)){
			addSubqueryProposal(documentOffset, length, returnProposals, proposal);
		} else {			
			returnProposals.add(createProposal(documentOffset, length, proposal, WORD_END_PATTERN, WORD_START_PATTERN));
		}
	}
	
	/**
	 * Checks every alias whose type is a cache key; the loop never stops early, so of several
	 * items with the same name the last one seen wins.
	 */
	private ProjectItem findAttributeByName(Map aliases, String fieldBefore) {
		Map allCachedItems = CacheManager.getInstance().getMap();
		ProjectItem foundItem = null;
		for(Map.Entry<String, String> alias : (Set<Map.Entry<String, String>>)aliases.entrySet()){
			if(allCachedItems.containsKey(alias.getValue())){
				ItemGroup itemGroup = (ItemGroup)allCachedItems.get(alias.getValue());
				for(ProjectItem projectItem : itemGroup.getItems()){
					if(projectItem.getName().equals(fieldBefore)){
						foundItem = projectItem;
					}
				}
			}
		}
		return foundItem;
	}

	/**
	 * Only the FROM {Type AS alias} form, closed right after the alias, is recognised: " FROM
	 * {Product AS p}" puts p -> Product, and a repeated alias keeps its last type.
	 */
	private Map findTableAliases() {
		Map aliasMap = new HashMap();
		Pattern pattern = Pattern.compile("\\s++FROM\\s++\\{\\s*+\\w++\\s++AS\\s++\\w++\\s*+\\}", Pattern.CASE_INSENSITIVE);
		String content = getDocument().get();
		for (Matcher matcher = pattern.matcher(content); matcher.find(); ) {
			String textBeforeAlias = getDocument().get().substring(matcher.start(), matcher.end());
			Matcher aliasMatcher = Pattern.compile("\\s(AS)\\s", Pattern.CASE_INSENSITIVE).matcher(textBeforeAlias);
			int aliasPosition = aliasMatcher.find() ? aliasMatcher.start(1) : -1;
			if(aliasPosition == -1){
				aliasPosition = textBeforeAlias.indexOf("as");
			}
			if(aliasPosition != -1){
				aliasMap.put(textBeforeAlias.substring(aliasPosition + 2, textBeforeAlias.indexOf("}", aliasPosition)).trim(), 
						textBeforeAlias.substring(textBeforeAlias.indexOf("{") + 1, aliasPosition).trim());
			}
		}
		return aliasMap;
	}

	private String findFieldBefore(int documentOffset) {		
		// The match starts at the delimiter right before the name, so "{p.code} LI" yields ".code}
		// LI", and the text up to the brace, trimmed, gives "code".
		String wordBeforeCursor = findMatchBefore(documentOffset, "(:|\\{|\\.)\\s*+\\w++\\s*+\\}\\s++(|\\w++)$");
		if(wordBeforeCursor.isEmpty()){
			return null;
		} else {
			return wordBeforeCursor.substring(1, wordBeforeCursor.indexOf("}")).trim();
		}
	}

}
