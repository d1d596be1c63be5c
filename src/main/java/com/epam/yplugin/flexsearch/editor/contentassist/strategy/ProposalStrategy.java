/*
 * Base for content-assist strategies that read an attached IDocument and turn keywords into
 * FlexSearchCompletionProposal objects. A subclass implements getProposals using these helpers:
 * case-insensitive regex tests on the text before or after the cursor, alias-to-type lookup from
 * "Type AS alias" pairs, and createProposal, which widens the replaced range to the word around
 * the cursor. setDocument must be called before any helper, since each reads the document.
 * buildCaseStatement leaves the CASE cursor offset in a field that createCaseProposal reads right
 * after it.
 */
package com.epam.yplugin.flexsearch.editor.contentassist.strategy;

import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchCompletionProposal;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public abstract class ProposalStrategy {

	/**
	 * The defaults match the word ending at the cursor and the word starting there, so a partly
	 * typed word is replaced whole.
	 */
	protected static final String DEFAULT_START_REPLACEMENT_REGEX = "(\\w+$)";
	protected static final String DEFAULT_END_REPLACEMENT_REGEX = "(^\\w+)";
	protected final static String FIND_TYPES_REGEX = "\\s*+\\w++\\s++AS\\s++\\w++";
	private IDocument document;
	/**
	 * Offset inside the CASE template just after "WHEN ".
	 */
	private int newCursorPosition;

	public abstract List<ICompletionProposal> getProposals(int documentOffset, int selectionLength);

	/**
	 * Scans the whole document, so aliases declared after the cursor are found too.
	 */
	protected Map<String, String> findTypes() {
		return findTypes(getDocument().get().length());
	}

	/**
	 * Returns the run of word characters ending at the cursor, or an empty string when a non-word
	 * character precedes it.
	 */
	protected String getPrefix(int documentOffset) {
		return getMatchedString(documentOffset, "\\w*+$");
	}

	/**
	 * Only text before offset is searched. Results keep document order; a repeated alias keeps its
	 * first position but takes its last type, e.g. "Product AS p ... Order AS p" maps p to Order.
	 */
	protected Map<String, String> findTypes(int offset) {
		Map<String, String> queryTypes = new LinkedHashMap<String, String>();
		Pattern pattern = Pattern.compile(FIND_TYPES_REGEX, Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(getDocument().get().substring(0, offset));
		while (matcher.find()) {
			String group = getDocument().get().substring(matcher.start(), matcher.end());
			// The pattern guarantees exactly three words: type, keyword and alias.
			String[] parts = group.trim().split("\\s++");
			String alias = parts[2];
			String typeCode = parts[0];
			queryTypes.put(alias, typeCode);
		}
		return queryTypes;
	}

	/**
	 * Sorts in place by display string, case-sensitively, and returns the same list.
	 */
	protected List<ICompletionProposal> sortProposals(List<ICompletionProposal> proposals) {
		Collections.sort(proposals,
				(p1, p2) -> p1.getDisplayString().compareTo(p2.getDisplayString()));
		return proposals;
	}

	protected boolean matchRegexBefore(int cursorPosition, String regex) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(getDocument().get().substring(0, cursorPosition));
		return matcher.find();
	}

	protected boolean matchRegexAfter(int cursorPosition, String regex) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(getDocument().get().substring(cursorPosition));
		return matcher.find();
	}

	/**
	 * Returns the first match in the text before the cursor, trimmed, or "" when nothing matches;
	 * callers pass patterns anchored with $, so the match runs up to the cursor.
	 */
	protected String getMatchedString(int cursorPosition, String regex) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(getDocument().get().substring(0, cursorPosition));
		if (matcher.find()) {
			return getDocument().get().substring(matcher.start(), matcher.end()).trim();
		}
		return "";
	}

	/**
	 * Returns the absolute start of the first match before the cursor, or -1, in which case
	 * createProposal keeps the cursor as the replacement start.
	 */
	protected int findStartReplacementPosition(int cursorPossition, String regex) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(document.get().substring(0, cursorPossition));
		if (matcher.find()) {
			return matcher.start();
		}
		return -1;
	}

	/**
	 * Matching starts at the cursor, so the end found is relative and gets cursorPossition added
	 * back; -1 means nothing after the cursor is replaced.
	 */
	protected int findEndReplacementPosition(int cursorPossition, String regex) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(document.get().substring(cursorPossition));
		if (matcher.find()) {
			return matcher.end() + cursorPossition;
		}
		return -1;
	}

	/**
	 * The new cursor value is proposal.length() + 1, e.g. 4 for "AND".
	 */
	protected FlexSearchCompletionProposal createProposal(int cursorPossition, int selectionLength, String proposal,
			String findLeftPositionRegex, String findRightPositionRegex) {
		return createProposal(cursorPossition, proposal.length() + 1, selectionLength, proposal, proposal,
				findLeftPositionRegex, findRightPositionRegex);
	}

	protected FlexSearchCompletionProposal createProposal(int cursorPossition, int newCursorPossition,
			int selectionLength, String proposal, String displayedText, String findLeftPositionRegex,
			String findRightPositionRegex) {
		return createProposal(cursorPossition, newCursorPossition, selectionLength, proposal, displayedText,
				findLeftPositionRegex, findRightPositionRegex, "");
	}

	/**
	 * Example: with "SELECT foobar", cursor at 10 between "foo" and "bar" and selectionLength 0,
	 * beforeIndex is 7 and afterIndex is 13, so the proposal replaces offset 7, length 6, the
	 * whole word "foobar". With no match on either side only the selection at the cursor is
	 * replaced.
	 */
	protected FlexSearchCompletionProposal createProposal(int cursorPossition, int newCursorPossition,
			int selectionLength, String proposal, String displayedText, String findLeftPositionRegex,
			String findRightPositionRegex, String prefix) {
		int beforeIndex = findStartReplacementPosition(cursorPossition, findLeftPositionRegex);
		int afterIndex = findEndReplacementPosition(cursorPossition, findRightPositionRegex);

		int replacementOffset = cursorPossition;
		int replacementLength = selectionLength;
		if (beforeIndex != -1) {
			replacementOffset = beforeIndex;
			replacementLength += cursorPossition - beforeIndex;
		}
		if (afterIndex != -1) {
			replacementLength += afterIndex - cursorPossition;
		}
		return new FlexSearchCompletionProposal(proposal, replacementOffset, replacementLength, displayedText,
				newCursorPossition, prefix);
	}

	protected void addProposals(int documentOffset, int selectionLength, List<ICompletionProposal> proposals,
			String[] fromScopeKeywords) {
		// Sorts the caller's array in place before adding.
		Arrays.sort(fromScopeKeywords);
		for (String proposal : fromScopeKeywords) {
			addProposal(documentOffset, selectionLength, proposals, proposal);
		}
	}

	protected void addProposal(int cursorPosition, int selectionLength, List<ICompletionProposal> proposals,
			String proposal) {
		proposals.add(createProposal(cursorPosition, selectionLength, proposal, DEFAULT_START_REPLACEMENT_REGEX,
				DEFAULT_END_REPLACEMENT_REGEX));
	}

	protected void addSubQueryProposal(int documentOffset, int selectionLength, List<ICompletionProposal> proposals,
			String replacementString) {
		String tab = getTabulationString(documentOffset);
		String innerTab = tab + "\t\t";
		String subQuery = " \n" + tab + "({{\n" + innerTab + "SELECT * FROM \n" + tab + "}})";
		// The trailing "\n" + tab + "}})" is tab.length() + 4 characters, so subtracting that from
		// the full replacement length puts the cursor right after "SELECT * FROM ".
		proposals.add(createSubQueryProposal(documentOffset, selectionLength, replacementString, subQuery,
				subQuery.length() + replacementString.length() - tab.length() - 4));
	}

	/**
	 * Takes the spaces and tabs between a newline and the last such SELECT before the cursor,
	 * cutting the six letters of SELECT off the match, and adds two tabs; e.g. "\n  SELECT" gives
	 * two spaces plus two tabs. A SELECT at column zero doesn't match, leaving the default of two
	 * tabs.
	 */
	protected String getTabulationString(int documentOffset) {
		Pattern pattern = Pattern.compile("\\n[ \\t]+SELECT", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher matcher = pattern
				.matcher(getDocument().get().substring(0, documentOffset));
		String tab = "\t\t";
		while (matcher.find()) {
			tab = getDocument().get().substring(matcher.start() + 1, matcher.end() - 6) + "\t\t";
		}
		return tab;
	}
	
	protected FlexSearchCompletionProposal createSubQueryProposal(int documentOffset, int selectionLength,
			String replacementString, String subQuery, int newCursorPosition) {
		return createProposal(documentOffset, newCursorPosition, selectionLength, replacementString + subQuery,
				replacementString, DEFAULT_START_REPLACEMENT_REGEX, DEFAULT_END_REPLACEMENT_REGEX);
	}

	/**
	 * buildCaseStatement must run first, since it sets the newCursorPosition passed here.
	 */
	protected FlexSearchCompletionProposal createCaseProposal(int documentOffset, int selectionLength) {
		String caseStatement = buildCaseStatement(documentOffset);
		return createProposal(documentOffset, newCursorPosition, selectionLength, caseStatement, "CASE",
				DEFAULT_START_REPLACEMENT_REGEX, DEFAULT_END_REPLACEMENT_REGEX);
	}

	/**
	 * Uses the same indentation rule as getTabulationString, with innerTab two tabs deeper than
	 * tab.
	 */
	private String buildCaseStatement(int documentOffset) {
		Pattern pattern = Pattern.compile("\\n[ \\t]+SELECT", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(getDocument().get().substring(0, documentOffset));
		String tab = "\t\t";
		String innerTab = tab + tab;
		while (matcher.find()) {
			tab = getDocument().get().substring(matcher.start() + 1, matcher.end() - 6) + "\t\t";
			innerTab = tab + "\t\t";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("\n").append(tab).append("(\n").append(innerTab).append("CASE\n").append(innerTab)
				.append("\t\tWHEN ");
		// Recorded here so the cursor lands after "WHEN ", before the rest of the template is
		// appended.
		newCursorPosition = builder.length();
		builder.append("\n").append(innerTab).append("\t\tTHEN 'true text'\n").append(innerTab)
				.append("\t\tELSE 'false text'\n").append(innerTab).append("END\n").append(tab).append(") as tableLabel\n");
		return builder.toString();
	}

	public IDocument getDocument() {
		return document;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}
}
