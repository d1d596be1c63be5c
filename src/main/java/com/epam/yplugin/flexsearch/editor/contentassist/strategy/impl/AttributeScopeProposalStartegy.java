/*
 * Offers completions in the attribute part of a FlexSearch query: the * symbol, DISTINCT, COUNT,
 * EXISTS and NOT EXISTS subqueries, a CASE template, and braced references to the persisted
 * attributes of each type declared as "Type AS alias" that the type system cache holds. Command
 * proposals are built first; attribute proposals then use the prefix before the cursor to narrow
 * the list, and fall back to every attribute when only commands were offered. The result is sorted
 * by display string.
 */
package com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl;

import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchCompletionProposal;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.ProposalStrategy;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AttributeScopeProposalStartegy extends ProposalStrategy {

	/**
	 * Set by addAttributesProposals and passed into each attribute proposal, so it must be set
	 * before they are created.
	 */
	private String prefix;

	@Override
	public List<ICompletionProposal> getProposals(int documentOffset, int selectionLength) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		addCommandsProposals(documentOffset, selectionLength, proposals);
		addAttributesProposals(documentOffset, selectionLength, proposals);

		return sortProposals(proposals);
	}

	private void addAttributesProposals(int documentOffset, int selectionLength, List<ICompletionProposal> proposals) {
		addToProposalsSymbolOfAllAttributesIfNeeded(documentOffset, selectionLength, proposals);
		List<String> proposalStrings = getAttributeProposalStrings();
		// With a prefix such as "p.na", only references starting with it, ignoring case, are
		// offered, e.g. "p.name" but not "p:name".
		prefix = getPrefix(documentOffset);
		if (StringUtils.isNotEmpty(prefix)) {
			for (String keyword : proposalStrings) {
				if (StringUtils.startsWithIgnoreCase(keyword, prefix)) {
					proposals.add(createAttribureAutocompletedProposal(documentOffset, selectionLength, keyword));
				}
			}
		}
		// An empty list counts too, since zero commands equals size zero, so with no matching
		// prefix every attribute reference is listed.
		if (containsOnlyCommandProposals(proposals)) {
			for (String keyword : proposalStrings) {
				proposals.add(createAttribureProposal(documentOffset, selectionLength, keyword));
			}
		}
		return;
	}

	private boolean containsOnlyCommandProposals(List<ICompletionProposal> proposals) {
		int count = 0;
		for (ICompletionProposal iCompletionProposal : proposals) { 
			if (isCommand(iCompletionProposal)) { 
				count++; 
			}
		}
		if (count == proposals.size()) {
			return true;
		}
		return false;
	}

	private boolean isCommand(ICompletionProposal iCompletionProposal) {
		// The display string must equal one of these exactly; the attribute fallback depends on
		// this list covering the commands added here.
		return iCompletionProposal.getDisplayString().matches("^(\\*|CASE|COUNT|DISTINCT|EXISTS|NOT EXISTS)$");
	}

	@Override
	protected String getPrefix(int documentOffset) {
		// Unlike the base rule, the prefix may span an alias and a separator, e.g. "p.na" or
		// "p:na"; text ending in whitespace gives "", since at least one word character is needed.
		return getMatchedString(documentOffset, "\\w++(:|\\.|)\\w*+$").trim();
	}

	private List<String> getAttributeProposalStrings() {
		Map<String, Type> allTypes = TypeSystemCache.getInstance().getTypes();
		Map<String, String> queryTypes = findTypes();

		return getProposalStringsList(allTypes, queryTypes);
	}

	private List<String> getProposalStringsList(Map<String, Type> allTypes, Map<String, String> queryTypes) {
		List<String> proposalStrings = new ArrayList<String>();
		for (Map.Entry<String, String> entry : queryTypes.entrySet()) {
			// Aliases whose type code is not an exact key of the cache add nothing.
			if (allTypes.containsKey(entry.getValue())) {
				updateProposalStringsWithType(allTypes, proposalStrings, entry);
			}
		}
		return proposalStrings;
	}

	private void addToProposalsSymbolOfAllAttributesIfNeeded(int documentOffset, int selectionLength, List<ICompletionProposal> proposals) {
		if (matchRegexBefore(documentOffset, "SELECT\\s*+(DISTINCT)?\\s*+$")) {
			// Built directly, so only the selection at the cursor is replaced.
			proposals.add(new FlexSearchCompletionProposal("*", documentOffset, selectionLength, "*", getPrefix(documentOffset)));
		}
	}

	private void updateProposalStringsWithType(Map<String, Type> allTypes, List<String> proposalStrings, Map.Entry<String, String> entry) {
		for (Attribute attribute : allTypes.get(entry.getValue()).getAttributes()) {
			if (attribute.isPersisted()) {
				String attributeCode = attribute.getId();
				// Each persisted attribute yields both the dot and the colon form, e.g. "p.code"
				// and "p:code".
				proposalStrings.add(entry.getKey() + "." + attributeCode);
				proposalStrings.add(entry.getKey() + ":" + attributeCode);
			}
		}
	}

	private void addCommandsProposals(int documentOffset, int selectionLength, List<ICompletionProposal> proposals) {
		if (matchRegexBefore(documentOffset, "(\\s*+SELECT\\s*+\\w*+$)")) {
			addProposal(documentOffset, selectionLength, proposals, "DISTINCT");
			// Cursor value 8 falls between the two inner spaces of "COUNT (  )".
			proposals.add(createProposal(documentOffset, 8, selectionLength, "COUNT (  )", "COUNT", "(\\w+$)", "(^\\w+)", getPrefix(documentOffset)));
		}

		// After WHERE, EXISTS and NOT EXISTS open an indented subquery template.
		if (matchRegexBefore(documentOffset, "(\\s*+WHERE\\s*+\\w*+$)")) {
			addSubQueryProposal(documentOffset, selectionLength, proposals, "EXISTS");
			addSubQueryProposal(documentOffset, selectionLength, proposals, "NOT EXISTS");
		}

		// CASE is offered right after SELECT or DISTINCT. It is also offered after a comma that
		// follows a list of CASE…END blocks, COUNT({...}) items and {alias.attr} items with
		// optional [..] and :.. parts. A CASE block may span lines or sit on one line.
		if (matchRegexBefore(documentOffset, "(SELECT|DISTINCT)((\\s*+\\w*+$)|(((\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)|(\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)|(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+))((,\\s*+\\(\\s*+CASE(\\s*+[\\s\\S]*?\\s*+)END\\s*+\\)\\s*+(AS\\s++\\w++\\s*+)?)*(,\\s*+COUNT\\s*+\\(\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+\\)\\s*+)*(,\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+)*)*\\s*+,\\s*+))$")) {
			proposals.add(createCaseProposal(documentOffset, selectionLength));
		}
	}

	/**
	 * The left pattern reaches back over a brace, a partly typed alias reference such as "p.na",
	 * or a bare word before the cursor; the right pattern reaches forward over the rest of a
	 * reference only when a closing brace follows. The old reference is thus replaced by
	 * "{alias.attr}", and the cursor value is one past its length.
	 */
	private FlexSearchCompletionProposal createAttribureAutocompletedProposal(int documentOffset, int selectionLength, String attributeReference) {
		String replacement = String.format("{%s}", attributeReference);
		return createProposal(documentOffset, replacement.length() + 1, selectionLength, replacement, attributeReference, "(\\{[^\\S\\n]*+(([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]|[^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+)([^\\S\\n]*+[\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]][^\\S\\n]*+)?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+$)|(\\{?\\s*+\\w++\\s*+[\\.:]\\s*+\\w*+\\s*+$)|(\\w++$)", "^([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+([\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]])?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+\\}", prefix);
	}

	/**
	 * Same replacement rules as the autocompleted form; used when the list held only commands.
	 */
	private FlexSearchCompletionProposal createAttribureProposal(int documentOffset, int selectionLength, String attributeReference) {
		String replacement = String.format("{%s}", attributeReference);
		return createProposal(documentOffset, replacement.length() + 1, selectionLength, replacement, attributeReference, "(\\{[^\\S\\n]*+(([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]|[^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+)([^\\S\\n]*+[\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]][^\\S\\n]*+)?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+$)|(\\{?\\s*+\\w++\\s*+[\\.:]\\s*+\\w*+\\s*+$)|(\\w++$)", "^([^\\S\\n]*\\w*[^\\S\\n]*+[\\.:]?[^\\S\\n]*+\\w+[^\\S\\n]*+([\\[\\]][^\\S\\n]*+\\w*+[^\\S\\n]*+[\\[\\]])?([^\\S\\n]*+:[^\\S\\n]*+\\w*+[^\\S\\n]*+)?)?[^\\S\\n]*+\\}", prefix);
	}

}
