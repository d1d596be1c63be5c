package com.epam.yplugin.flexsearch.contentassist2;

import com.epam.yplugin.core.PatternMatcher;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.BoldStylerProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * Stateful: highlightedLength is never reset and only accumulates, so each highlight call needs a
 * new instance.
 */
public class CamelCaseHighlighter {

	/**
	 * A zero-width lookahead splits before each uppercase letter and keeps that letter, so "pC"
	 * becomes "p" and "C".
	 */
	private static final String CAMEL_CASE_REGEX = "(?=[A-Z])";
	private static final BoldStylerProvider boldStylerProvider = new BoldStylerProvider(JFaceResources.getDefaultFont());
	private int searchStart;
	private StyledString styledString;
	private int highlightedLength;

	/**
	 * Highlights parts of <code>camelCasedText</code> that match parts of <code>searchPattern</code>.
	 * 
	 * @param camelCasedText
	 *            text to be highlighted
	 * @param searchPattern
	 *            used to search camelCasedText.
	 * 
	 *            If <code>searchPattern</code> is Camel Cased then correlating words in
	 *            <code>camelCasedText</code> will be highlighted.
	 * 
	 *            If <code>searchPattern</code> is not Camel Cased, and it matches at least part of the
	 *            <code>camelCasedText</code> then the entire matching portion will be highlighted.
	 * 
	 *            If Camel Cased parts of <code>searchPattern</code> don't exist on their own inside of
	 *            <code>camelCasedText</code>, and the whole <code>searchPattern</code> doesn't match then nothing will be highlighted.
	 * 
	 * @return StyledString highlighting partial matches between parts of <code>searchPattern</code> and <code>camelCasedText</code>
	 */
	public StyledString highlight(final String camelCasedText, final String searchPattern) {
		// A null or blank pattern returns the text unstyled.
		if (StringUtils.isNotBlank(searchPattern)) {
			if (PatternMatcher.matchesPattern(camelCasedText, searchPattern)) {
				highlightCamelParts(camelCasedText, searchPattern);
			}
			// Camel styling is kept only if the bold parts cover the whole pattern length.
			// Otherwise it is replaced by a whole-pattern search. For example, text "productCode"
			// with pattern "pC" bolds indexes 0 and 7, a total of 2, and is kept.
			if (hasRemainingText(searchPattern)) {
				highlightWholeMatch(camelCasedText, searchPattern);
			}
		}
		else {
			reset(camelCasedText);
		}
		return styledString;
	}

	private boolean hasRemainingText(final String searchPattern) {
		if (highlightedLength < searchPattern.length()) {
			return true;
		}
		return false;
	}

	private void reset(final String fullCamelCasedText) {
		searchStart = 0;
		styledString = new StyledString(fullCamelCasedText);
	}

	private void highlightWholeMatch(final String camelCasedText, final String searchPattern) {
		reset(camelCasedText);
		// Both sides are lowercased, so this fallback ignores case. reset has already moved
		// searchStart back to 0.
		final int index = findMatch(camelCasedText.toLowerCase(), searchPattern.toLowerCase());
		if (-1 != index) {
			applyBold(searchPattern.length(), index);
		}
	}

	private void highlightCamelParts(final String camelCasedText, final String searchPattern) {
		reset(camelCasedText);
		for (final String part : searchPattern.split(CAMEL_CASE_REGEX)) {
			final Integer index = findMatch(camelCasedText, part);
			if (-1 != index) {
				applyBold(part.length(), index);
				// Each later part is searched for only after the previous hit, which keeps the
				// parts in order. A part that is not found is skipped.
				searchStart = index + part.length();
			}
		}
	}

	private void applyBold(final int length, final int index) {
		styledString.setStyle(index, length, boldStylerProvider.getBoldStyler());
		highlightedLength += length;
	}

	private int findMatch(final String string, final String pattern) {
		if (-1 != searchStart) {
			return string.indexOf(pattern, searchStart);
		}
		return string.indexOf(pattern);
	}
}
