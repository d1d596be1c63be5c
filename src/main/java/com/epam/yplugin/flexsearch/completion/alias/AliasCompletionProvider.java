/*
 * Offers type-name completions taken from the keys of the cache manager's map and filtered by the
 * word before the cursor. computeProposals stores that word in a field, which the proposal
 * builders then read, so they rely on it having run first. Each proposal inserts either a braced
 * "{Type AS alias}" fragment or, when a JOIN keyword is adjacent, a "Type AS alias ON" clause
 * against the last alias-map entry. Aliases are derived from the type name by checking the
 * document for aliases already in use.
 */
package com.epam.yplugin.flexsearch.completion.alias;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.core.PatternMatcher;
import com.epam.yplugin.flexsearch.contentassist2.FlexCompletionProposal;
import com.epam.yplugin.flexsearch.contentassist3.ProposalProviderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class AliasCompletionProvider extends ProposalProviderBase {

	private static final String ALIAS_TEMPLATE = " {%s AS %s}";
	/**
	 * Word being completed, set by computeProposals and passed to every createProposal call as the
	 * text being replaced.
	 */
	private String word;

	@Override
	public List computeProposals(int offset, int length) {
		List list = new ArrayList();
		String[] typeNames = getTypeNames();
		word = getCurrentWord(offset);
		// With no word typed, every type name is offered in the key set's own order, unfiltered
		// and unsorted.
		if (!word.isEmpty()) {
			for (String name : (List<String>) matchAndSort(word, typeNames)) {
				addProposal(offset, length, list, name);
			}
		} else {
			addProposals(offset, length, list, typeNames);
		}
		return list;
	}

	@Override
	protected String getCurrentWord(int offset) {
		// A possessive run of word characters ending at the cursor; it is empty when the cursor
		// follows a space, brace or other non-word character.
		return findMatchBefore(offset, "\\w++$");
	}

	// Pattern and prefix matches come first, sorted together; substring matches follow.
	private List matchAndSort(String query, String[] proposals) {
		List list = new ArrayList();
		Set prefixMatches = new TreeSet();
		Set substringMatches = new TreeSet();
		for (String item : proposals) {
			if (PatternMatcher.matchesPattern(item, query)) {
				list.add(item);
			} else if (StringUtils.startsWithIgnoreCase(item, query)) {
				prefixMatches.add(item);
			} else if (StringUtils.containsIgnoreCase(item, query)) {
				substringMatches.add(item);
			}
		}
		list.addAll(prefixMatches);
		Collections.sort(list);
		list.addAll(substringMatches);
		return list;
	}

	private String[] getTypeNames() {
		return (String[]) CacheManager.getInstance().getMap().keySet()
				.toArray(new String[CacheManager.getInstance().getMap().keySet().size()]);
	}

	private FlexCompletionProposal createAliasItem(int offset, int length, String item) {
		String replacement = suggestAlias(item);
		// The cursor position handed on is one past the replacement's length, e.g. " {Product AS
		// p}" has 15 characters, giving 16.
		int cursorOffset = replacement.length() + 1;
		return createProposal(offset, cursorOffset, length, replacement, item,
				"(?!FROM)\\s*+((\\w++$)|(\\{\\s*+\\w*+\\s*+(|:\\s*+\\w*+\\s*+|\\.\\s*+\\w*+\\s*+|\\.\\s*+\\w*+\\s*+\\[\\s*+\\w*+\\s*+\\]\\s*+\\w*+\\s*+|:\\s*+\\w*+\\s*+\\[\\s*+\\w*+\\s*+\\]\\s*+\\w*+\\s*+)(|:\\s*+\\w*+\\s*+)))$",
				"(^\\w*+\\s++AS\\s++\\w++\\s*+\\})|(^\\w*+)", word);
	}

	private FlexCompletionProposal createJoinItem(int offset, int length, String item) {
		String replacement = formatJoin(item, getIndentation(offset));
		int cursorOffset = replacement.length() + 1;
		return createProposal(offset, cursorOffset, length, replacement, item, "(\\w+$)", "(^\\w+)", word);
	}

	@Override
	protected void addProposal(int offset, int length, List list, String item) {
		if (isJoinContext(offset)) {
			list.add(createJoinItem(offset, length, item));
		} else {
			list.add(createAliasItem(offset, length, item));
		}
	}

	// True when a JOIN keyword stands right before the cursor or follows it.
	private boolean isJoinContext(int offset) {
		// The lookahead skips words, an optional closing brace and "AS alias" pairs, so a cursor
		// before "p} JOIN" still counts as a join context.
		if (matchesBefore(offset, "(JOIN|LEFT JOIN)(\\s++\\w*+)$")
				|| matchesAfter(offset, "^(\\s*+\\w*+\\s*+\\}?\\s*+)*(AS\\s++\\w++\\s++)*(JOIN|LEFT JOIN)")) {
			return true;
		}
		return false;
	}

	private String suggestAlias(String item) {
		// E.g. "Product" with no "AS p" in the document yields " {Product AS p}".
		return String.format(ALIAS_TEMPLATE, item, generateAlias(item, 1));
	}

	// Joins the new type on pk with the most recently aliased type.
	private String formatJoin(String item, String indentation) {
		String alias = generateAlias(item, 1);

		List list = new ArrayList(getAliasMap().entrySet());
		// Takes the last entry of the alias map; with an empty map there is nothing to join on,
		// so only the type and its alias are offered.
		if (list.isEmpty()) {
			return String.format("%s AS %s ", item, alias);
		}
		String lastAlias = (String) ((Map.Entry) list.get(list.size() - 1)).getKey();
		return String.format(getJoinTemplate(item), item, alias, indentation, lastAlias, alias);
	}

	private String getJoinTemplate(String item) {
		// E.g. Product, alias p, indentation of two spaces and last alias c give "Product AS p \n
		// ON {c.pk} = {p.pk} ".
		return "%s AS %s \n%sON {%s.pk} = {%s.pk} ";
	}

	// Tries ever longer prefixes of the type name until one is not yet used as an alias in the document.
	private String generateAlias(String item, int length) {
		// Once every prefix is taken, the search restarts on the lowercased name followed by the
		// original, e.g. "Product" becomes "productProduct", whose longer prefixes can yield
		// "productP".
		if (length > item.length()) {
			return generateAlias(firstCharLower(item) + item.substring(1) + item, 1);
		}
		if (matchesBefore(getDocument().get().length(),
				String.format("\\s*+\\w++\\s++AS\\s++%s\\s*+", item.substring(0, length).toLowerCase()))) {
			return generateAlias(item, length + 1);
		}
		// The used-alias check compares the lowercased prefix, while the returned alias lowers
		// only its first character, e.g. length 2 of "Product" gives "pr".
		return firstCharLower(item) + item.substring(1, length);
	}

	private String firstCharLower(String item) {
		return item.substring(0, 1).toLowerCase();
	}
}
