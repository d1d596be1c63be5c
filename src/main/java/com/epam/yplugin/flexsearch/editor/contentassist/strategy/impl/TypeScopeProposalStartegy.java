/*
 * Offers type codes from TypeSystemCache as ' {Type AS alias}' or, near a join, as 'Type AS alias'
 * plus an ON clause. getProposals reads all codes, stores the word before the offset in the prefix
 * field and, if that word is non-empty, keeps and ranks only matching codes. The overridden
 * addProposal then picks the plain or join form for each code from the text around the cursor.
 * Aliases grow from the code's leading letters until the document check no longer finds them used.
 */
package com.epam.yplugin.flexsearch.editor.contentassist.strategy.impl;

import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchCompletionProposal;
import com.epam.yplugin.flexsearch.editor.contentassist.strategy.ProposalStrategy;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Strategy which adds the proper type proposals for specified place in a document
 */
public class TypeScopeProposalStartegy extends ProposalStrategy {

	/**
	 * For example, code Product with alias p gives ' {Product AS p}'.
	 */
	private static final String TYPE_WITH_ALIAS = " {%s AS %s}";
	/**
	 * Set on each getProposals call and read by both proposal builders, so those builders rely on
	 * getProposals having run first.
	 */
	private String prefix;

	@Override
	public List<ICompletionProposal> getProposals(final int documentOffset, final int selectionLength) {
		final List<ICompletionProposal> proposals = new ArrayList<>();
		final String[] proposalsStrings = getTypesForProposals();
		prefix = getPrefix(documentOffset);

		if (!prefix.isEmpty()) {
			for (final String typeCode : getMatchingProposals(prefix, proposalsStrings)) {
				addProposal(documentOffset, selectionLength, proposals, typeCode);
			}
		} else {
			addProposals(documentOffset, selectionLength, proposals, proposalsStrings);
		}

		// Unlike the keyword strategies, this list skips sortProposals; with no prefix it keeps
		// the cache key set's order.
		return proposals;
	}

	@Override
	protected String getPrefix(final int documentOffset) {
		// Takes no leading whitespace, so the prefix is only the trailing word characters.
		return getMatchedString(documentOffset, "\\w++$");
	}

	/**
	 * Each type lands in at most one group, tested in order: camel-case match, case-insensitive
	 * start, then substring. The first two groups are sorted together, and substring matches
	 * follow alphabetically, so they always rank last.
	 */
	private List<String> getMatchingProposals(final String prefix, final String[] types) {
		final List<String> results = new ArrayList<>();
		final Set<String> firstPriority = new TreeSet<>();
		final Set<String> secondaryPriority = new TreeSet<>();

		for (final String type : types) {
			if (SearchUtil.matchesWithCamelCase(type, prefix)) {
				results.add(type);
			} else if (StringUtils.startsWithIgnoreCase(type, prefix)) {
				firstPriority.add(type);

			} else if (StringUtils.containsIgnoreCase(type, prefix)) {
				secondaryPriority.add(type);
			}
		}

		results.addAll(firstPriority);
		Collections.sort(results);
		results.addAll(secondaryPriority);

		return results;
	}

	private String[] getTypesForProposals() {
		return TypeSystemCache.getInstance().getTypes().keySet()
				.toArray(new String[TypeSystemCache.getInstance().getTypes().keySet().size()]);
	}

	private FlexSearchCompletionProposal createTypeProposal(final int documentOffset, final int selectionLength,
			final String typeCode) {
		final String replacamentString = getReplacamentString(typeCode);
		// The first pattern accepts a trailing word, or an open brace with optional ':' or '.'
		// attribute parts, where the match does not start with FROM. The second pattern accepts a
		// leading 'word AS alias}' or a leading word.
		return createProposal(documentOffset, replacamentString.length() + 1, selectionLength, replacamentString,
				typeCode, "(?!FROM)\\s*+((\\w++$)" + "|(\\{\\s*+\\w*+\\s*+" + "(" + "|:\\s*+\\w*+\\s*+"
						+ "|\\.\\s*+\\w*+\\s*+" + "|\\.\\s*+\\w*+\\s*+\\[\\s*+\\w*+\\s*+\\]\\s*+\\w*+\\s*+"
						+ "|:\\s*+\\w*+\\s*+\\[\\s*+\\w*+\\s*+\\]\\s*+\\w*+\\s*+" + ")" // end
						// of
						// brackets
						+ "(|:\\s*+\\w*+\\s*+)))$", "(^\\w*+\\s++AS\\s++\\w++\\s*+\\})|(^\\w*+)", prefix);
	}

	private FlexSearchCompletionProposal createJoinTypeProposal(final int documentOffset, final int selectionLength,
			final String typeCode) {
		final String joinReplacamentString = getJoinReplacamentString(typeCode, getTabulationString(documentOffset));
		return createProposal(documentOffset, joinReplacamentString.length() + 1, selectionLength,
				joinReplacamentString, typeCode, "(\\w+$)", "(^\\w+)", prefix);
	}

	@Override
	protected void addProposal(final int cursorPosition, final int selectionLength,
			final List<ICompletionProposal> proposals, final String proposal) {
		if (hasJoinCondition(cursorPosition)) {
			proposals.add(createJoinTypeProposal(cursorPosition, selectionLength, proposal));
		} else {
			proposals.add(createTypeProposal(cursorPosition, selectionLength, proposal));
		}
	}

	/**
	 * True when the text before the cursor ends in JOIN or LEFT JOIN plus a partial word, or when
	 * the text after it reaches a JOIN through words, closing braces and 'AS alias' parts.
	 */
	private boolean hasJoinCondition(final int cursorPosition) {
		if (!matchRegexBefore(cursorPosition, "(JOIN|LEFT JOIN)(\\s++\\w*+)$")
				&& !matchRegexAfter(cursorPosition, "^(\\s*+\\w*+\\s*+\\}?\\s*+)*(AS\\s++\\w++\\s++)*(JOIN|LEFT JOIN)")) {
			return false;
		}
		return true;
	}

	private String getReplacamentString(final String typeCode) {
		return String.format(TYPE_WITH_ALIAS, typeCode, getAliasName(typeCode, 1));
	}

	private String getJoinReplacamentString(final String typeCode, final String tabulation) {
		final String typeAlias = getAliasName(typeCode, 1);
		// Keys of the findTypes entries serve as aliases, and the last key becomes the left side
		// of the ON clause.
		final List<Map.Entry<String, String>> list = new ArrayList<>(this.findTypes().entrySet());
		// Without an aliased type in the query there is nothing to join on, so no ON clause is added.
		if (list.isEmpty()) {
			return String.format("%s AS %s ", typeCode, typeAlias);
		}
		// Which entry is "last" depends on that map's iteration order.
		final String lastAlias = list.get(list.size() - 1).getKey();
		// Example: Category with alias c and last alias p gives 'Category AS c', a newline, the
		// tabulation and 'ON {p.pk} = {c.pk} '.
		return String.format(getStringFormat(typeCode), typeCode, typeAlias, tabulation, lastAlias, typeAlias);
	}

	private String getStringFormat(final String typeCode) {
		return "%s AS %s \n" + "%sON {%s.pk} = {%s.pk} ";
	}

	/**
	 * Starts at one character and retries with one more while the document shows 'word AS
	 * candidate'. Only the first letter is lowercased, so Product gives 'p', then 'pr' if 'p' is
	 * taken.
	 */
	private String getAliasName(final String typeCode, final int length) {
		// Once every length is taken, Product becomes productProduct and the search restarts at
		// length 1.
		if (length > typeCode.length()) {
			return getAliasName(
					new StringBuilder().append(getFirstCharacterInLowerCase(typeCode)).append(typeCode.substring(1))
							.append(typeCode).toString(),
					1);
		}
		if (matchRegexBefore(getDocument().get().length(),
				String.format("\\s*+\\w++\\s++AS\\s++%s\\s*+", typeCode.substring(0, length).toLowerCase()))) {
			return getAliasName(typeCode, length + 1);
		} else {
			return new StringBuilder().append(getFirstCharacterInLowerCase(typeCode))
					.append(typeCode.substring(1, length)).toString();
		}
	}
	
	private String getFirstCharacterInLowerCase(String typeCode){
    	// An empty code makes substring throw StringIndexOutOfBoundsException.
    	return typeCode.substring(0, 1).toLowerCase();
	}
}
