/*
 * Offers comparison proposals after an attribute reference: it reads the attribute name just
 * before the cursor, finds that attribute among types declared as "FROM {Type AS alias}", and asks
 * HybrisItemsUtil for the conditions that fit it. LIKE and IN forms get templates; the rest are
 * plain keywords.
 */
package com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl;

import com.epam.yplugin.flexsearch.editor.contentassist.strategy.ProposalStrategy;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.Type;
import com.epam.yplugin.utils.HybrisItemsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ConditionScopeProposalStrategy extends ProposalStrategy {

	private HybrisItemsUtil itemsUtil = new HybrisItemsUtil();

	@Override
	public List<ICompletionProposal> getProposals(int cursorPosition, int selectionLength) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		// attr stays null when the name is not found or no reference precedes the cursor.
		Attribute attr = getAttribute(getQueryTypes(), findAttributeName(cursorPosition));
		addProposals(cursorPosition, selectionLength, proposals, itemsUtil.getProposedConditionsForAttribute(attr));
		return sortProposals(proposals);

	}
	
	@Override
	protected void addProposal(int cursorPosition, int selectionLength, List<ICompletionProposal> proposals, String proposal) {
		if ( "LIKE".equals(proposal) || "NOT LIKE".equals(proposal)) {
			// The cursor value proposal.length() + 3 sits between the two percent signs, e.g. 7 in
			// "LIKE '%%' ".
			proposals.add(createProposal(cursorPosition, proposal.length() + 3, selectionLength, proposal + " '%%' ", proposal, DEFAULT_START_REPLACEMENT_REGEX, DEFAULT_END_REPLACEMENT_REGEX));
		} else if ("IN".equals(proposal) || "NOT IN".equals(proposal)) {
			addSubQueryProposal(cursorPosition, selectionLength, proposals, proposal);
		} else {
			proposals.add(createProposal(cursorPosition, selectionLength, proposal, DEFAULT_START_REPLACEMENT_REGEX, DEFAULT_END_REPLACEMENT_REGEX));
		}
	}
	
	private Attribute getAttribute(Map<String, String> queryTypes, String attributeName) {
		Map<String, Type> allTypes = TypeSystemCache.getInstance().getTypes();
		Attribute attr = null;
		// The alias is not checked: the last matching attribute id across all declared types wins.
		for (Map.Entry<String, String> entry : queryTypes.entrySet()) {
			if (allTypes.containsKey(entry.getValue())) {
				for (Attribute attribute : allTypes.get(entry.getValue()).getAttributes()) {
					if (attribute.getId().equals(attributeName)) {
						attr = attribute;
					}
				}
			}
		}
		return attr;
	}
	
	private Map<String, String> getQueryTypes() {
		Map<String, String> queryTypes = new HashMap<String, String>();
		Pattern pattern = Pattern.compile("\\s++FROM\\s++\\{\\s*+\\w++\\s++(AS)\\s++\\w++\\s*+\\}",
				Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(getDocument().get());
		while (matcher.find()) {
			String group = getDocument().get().substring(matcher.start(), matcher.end());
			int index = matcher.start(1) - matcher.start();
			if (index != -1) {
				// e.g. " FROM {Product AS p}" gives alias "p" from after AS up to the brace and
				// type "Product" from the brace up to AS.
				String alias = group.substring(index + 2, group.indexOf("}", index)).trim();
				String typeCode = group.substring(group.indexOf("{") + 1, index).trim();
				queryTypes.put(alias, typeCode);
			}
		}
		return queryTypes;
	}

	private String findAttributeName(int documentOffset) {
		// e.g. "{p.code} LI" gives ".code} LI", and the part between the first character and the
		// brace, "code", is returned; at least one whitespace must follow the brace.
		String substring = getMatchedString(documentOffset, "(:|\\{|\\.)\\s*+\\w++\\s*+\\}\\s++(|\\w++)$");
		if (substring.isEmpty()) {
			return null;
		}
		return substring.substring(1, substring.indexOf("}")).trim();
	}


}
