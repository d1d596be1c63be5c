/*
 * Shared base for query completion providers. Every helper reads the text of the IDocument given
 * through setDocument, so that call must come before computeProposals. Helpers run
 * case-insensitive regular expressions over the text before or after the cursor offset.
 * createProposal turns a replacement into a FlexCompletionProposal whose range covers the whole
 * word around the cursor. Other helpers collect Type AS alias pairs, sort by display string, and
 * build subquery and CASE templates indented from the last indented SELECT.
 */
package com.epam.yplugin.flexsearch.contentassist3;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import com.epam.yplugin.flexsearch.contentassist2.FlexCompletionProposal;

public abstract class ProposalProviderBase {
	/**
	 * Passed as the start pattern (the word ending at the cursor), while WORD_START_PATTERN serves
	 * as the end pattern (the word beginning at it).
	 */
	protected static final String WORD_END_PATTERN = "(\\w+$)";
	protected static final String WORD_START_PATTERN = "(^\\w+)";
	protected static final String ALIAS_PATTERN = "\\s*+\\w++\\s++AS\\s++\\w++";
	private IDocument document;
	/**
	 * Caret offset written by buildCaseTemplate and read by createCaseProposal; the createProposal
	 * parameters of the same name hide it.
	 */
	private int cursorOffset;
	
	public abstract List computeProposals(int documentOffset, int contentAssistLength);
	
	protected Map getAliasMap(){
		// Scans the whole document, so aliases declared after the cursor count too.
		return findAliases(getDocument().get().length());
	}

	protected String getCurrentWord(int documentOffset){
		// The possessive \w*+ cannot backtrack, so the first match is the word ending at the
		// cursor, or an empty string after a non-word character; "SELECT {p.co" gives "co".
		return findMatchBefore(documentOffset, "\\w*+$");
	}
	
	/**
	 * Maps each alias before the offset to its type: "FROM {Product AS p" gives p -> Product. The
	 * LinkedHashMap keeps first-seen order, and a repeated alias keeps its place but takes the
	 * later type.
	 */
	protected Map findAliases(int documentOffset){
		Map aliasMap = new LinkedHashMap();
		Pattern pattern = Pattern.compile(ALIAS_PATTERN, Pattern.CASE_INSENSITIVE);
		String content = getDocument().get().substring(0, documentOffset);
		for (Matcher matcher = pattern.matcher(content); matcher.find();) {
			String textBeforeAlias = getDocument().get().substring(matcher.start(), matcher.end());
			// Finds the AS right before the final alias word, whose index splits the match into
			// type and alias.
			Matcher keywordMatcher = Pattern.compile("\\s(AS)\\s++\\w++$", Pattern.CASE_INSENSITIVE).matcher(textBeforeAlias);
			int aliasPosition = keywordMatcher.find() ? keywordMatcher.start(1) : -1;
			if(aliasPosition == -1){
				aliasPosition = textBeforeAlias.indexOf("as");
			}
			if(aliasPosition != -1){
				aliasMap.put(textBeforeAlias.substring(aliasPosition + 2).trim(), textBeforeAlias.substring(0, aliasPosition).trim());
			}
		}
		return aliasMap;
	}

	protected List sortProposals(List list) {
		// Sorts the given list in place by String.compareTo on display strings, so uppercase comes
		// before lowercase; every element must be an ICompletionProposal.
		Collections.sort(list, (ICompletionProposal o1, ICompletionProposal o2) -> o1.getDisplayString().compareTo(o2.getDisplayString()));
		return list;
	}

	/**
	 * Finds a match anywhere in the text before the offset, so callers end their patterns in $ to
	 * test what directly precedes the cursor.
	 */
	protected boolean matchesBefore(int documentOffset, String matchPattern){
		Pattern pattern = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE);
		String content = getDocument().get().substring(0, documentOffset);
		Matcher matcher = pattern.matcher(content);
					
		return matcher.find();
	}

	protected boolean matchesAfter(int documentOffset, String matchPattern){
		Pattern pattern = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE);
		String content = getDocument().get().substring(documentOffset);
		Matcher matcher = pattern.matcher(content);
					
		return matcher.find();
	}
	
	/**
	 * Returns the leftmost match, trimmed, or an empty string when nothing matches.
	 */
	protected String findMatchBefore(int documentOffset, String matchPattern){
		Pattern pattern = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE);
		String content = getDocument().get().substring(0, documentOffset);
		Matcher matcher = pattern.matcher(content);
		if(matcher.find()){
			return getDocument().get().substring(matcher.start(), matcher.end()).trim();
		} else {
			return "";
		}		
	}

	protected int findStartBefore(int documentOffset, String matchPattern) {
		Pattern pattern = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE);
		String content = document.get().substring(0, documentOffset);
		Matcher matcher = pattern.matcher(content);

		if (matcher.find()) {
			return matcher.start();
		} else {
			return -1;
		}
	}

	/**
	 * Adds the offset so the result is a document position; it is -1 without a match.
	 */
	protected int findEndAfter(int documentOffset, String matchPattern) {
		Pattern pattern = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE);
		String content = document.get().substring(documentOffset);
		Matcher matcher = pattern.matcher(content);

		if (matcher.find()) {
			return matcher.end() + documentOffset;
		} else {
			return -1;
		}
	}

	/**
	 * The display equals the replacement, and the cursor offset is its length plus one, e.g. 6 for
	 * WHERE.
	 */
	protected FlexCompletionProposal createProposal(int documentOffset, int contentAssistLength, String pref, String startPattern, String endPattern) {
		return createProposal(documentOffset, pref.length() + 1, contentAssistLength, pref, pref, startPattern, endPattern);
	}

	protected FlexCompletionProposal createProposal(int documentOffset, int cursorOffset, int contentAssistLength, String visiblePref, String displayString, String startPattern, String endPattern) {
		return createProposal(documentOffset, cursorOffset, contentAssistLength, visiblePref, displayString, startPattern, endPattern, "");
	}

	/**
	 * Widens the replaced range to the word around the cursor. For the document "SELECT x" at
	 * offset 3 with length 0, the start pattern finds "SEL" at 0, which gives start 0 and length
	 * 3. The end pattern then finds "ECT" ending at 6 and adds 3, so all of SELECT is replaced.
	 */
	protected FlexCompletionProposal createProposal(int documentOffset, int cursorOffset, int contentAssistLength, String visiblePref, String displayString, String startPattern, String endPattern, String printedText) {
		int definedStart = findStartBefore(documentOffset, startPattern);
		int definedEnd = findEndAfter(documentOffset, endPattern);
						
		int start = documentOffset;
		int length = contentAssistLength;
		
		if(definedStart != -1){
			start = definedStart;
			length = length + (documentOffset - definedStart);
		}
		if(definedEnd != -1){
			length = length + (definedEnd - documentOffset);
		}
			
		return new FlexCompletionProposal(visiblePref, start, length, displayString, cursorOffset, printedText);
	}

	protected void addProposals(int documentOffset, int length, List returnProposals, String[] proposals) {
		// Arrays.sort orders the caller's array in place before the proposals are added.
		Arrays.sort(proposals);
		for (String proposal : proposals) {
			addProposal(documentOffset, length, returnProposals, proposal);
		}
	}

	protected void addProposal(int documentOffset, int length, List returnProposals, String proposal) {
		returnProposals.add(createProposal(documentOffset, length, proposal, WORD_END_PATTERN, WORD_START_PATTERN));
	}

	protected void addSubqueryProposal(int documentOffset, int length, List returnProposals, String proposal) {
		String padding = getIndentation(documentOffset);
		String subpadding = padding + "\t\t";
		String subquery = " \n" + padding + "({{\n" + subpadding + "SELECT * FROM \n" + padding + "}})";		
		// With the default two-tab padding the template has 32 characters, so for IN this gives 32
		// + 2 - 2 - 4 = 28, the spot in "IN" plus template just after "SELECT * FROM ".
		int cursor = subquery.length() + proposal.length() - padding.length() - 4;
		
		returnProposals.add(createProposal(documentOffset, length, proposal, subquery, cursor));
	}
	
	protected String getIndentation(int documentOffset) {		
		// The last line starting with spaces or tabs and then SELECT sets the indentation, plus
		// two tabs. Without such a line, two tabs are used.
		Pattern pattern = Pattern.compile("\\n[ \\t]+SELECT", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(getDocument().get().substring(0, documentOffset));
		
		String indentation = "\t\t";
		while(matcher.find()){
			indentation = getDocument().get().substring(matcher.start() + 1, matcher.end() - "SELECT".length()) + "\t\t";
		}
		return indentation;
	}

	protected FlexCompletionProposal createProposal(int documentOffset, int length, String pref, String post, int shift) {
		return createProposal(documentOffset, shift, length, pref + post, pref, WORD_END_PATTERN, WORD_START_PATTERN);
	}

	protected FlexCompletionProposal createCaseProposal(int documentOffset, int length) {
		String caseBlock = buildCaseTemplate(documentOffset);
		
		// buildCaseTemplate runs first and sets the cursorOffset field that places the caret.
		return createProposal(documentOffset, cursorOffset, length, caseBlock, "CASE", WORD_END_PATTERN, WORD_START_PATTERN);
	}

	private String buildCaseTemplate(int documentOffset) {		
		Pattern pattern = Pattern.compile("\\n[ \\t]+SELECT", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(getDocument().get().substring(0, documentOffset));
		
		// Inner padding follows the last indented SELECT plus two tabs, and the outer padding adds
		// two more. With the defaults the caret lands at offset 25.
		String internalTemplatePadding = "\t\t";		
		String externalTemplatePadding = internalTemplatePadding + internalTemplatePadding;
		
		while(matcher.find()){
			internalTemplatePadding = getDocument().get().substring(matcher.start() + 1, matcher.end() - "SELECT".length()) + "\t\t";
			externalTemplatePadding = internalTemplatePadding + "\t\t";
		}
		
		StringBuilder template = new StringBuilder();
		
		template.append("\n")
		.append(internalTemplatePadding).append("(\n")
		.append(externalTemplatePadding).append("CASE\n")		
		.append(externalTemplatePadding).append("\t\t" + "WHEN ");
		// caret is placed right after WHEN
		cursorOffset = template.length();
		template.append("\n")
		.append(externalTemplatePadding).append("\t\t"+"THEN 'true text'\n")
		.append(externalTemplatePadding).append("\t\t" + "ELSE 'false text'\n")
		.append(externalTemplatePadding).append("END\n")
		.append(internalTemplatePadding).append(") as tableLabel\n");		

		return template.toString();
	}

	public IDocument getDocument() {
		return document;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}
}
