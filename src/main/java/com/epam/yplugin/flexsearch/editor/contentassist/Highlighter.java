/*
 * Builds a StyledString of a proposal label with the characters matching the typed prefix in bold.
 * When SearchUtil reports a camel-case match, the prefix is split before each capital and each
 * piece is bolded at its next occurrence after the previous piece. If fewer characters were bolded
 * than the prefix holds, the whole label is redone with a case-insensitive search for the full
 * prefix. lastIndex and highlightedLength carry state between these steps, and highlightedLength
 * is never reset.
 */
package com.epam.yplugin.flexsearch.editor.contentassist;

import com.epam.yplugin.utils.SearchUtil;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.BoldStylerProvider;
import org.eclipse.jface.viewers.StyledString;

public class Highlighter {
    private static final String UPPER_CASE_REGEX = "(?=[A-Z])";
    private static final BoldStylerProvider BOLD_STYLER_PROVIDER = new BoldStylerProvider(JFaceResources.getDefaultFont());
    private int lastIndex;
    private StyledString styledString;
    private int highlightedLength;

    public StyledString highlightMatchedText(String displayString, String prefix) {
        // A null, empty or whitespace-only prefix yields the label with no bold.
        if (StringUtils.isNotBlank(prefix)) {
            if (SearchUtil.matchesWithCamelCase(displayString, prefix)) {
                highlightCamelCaseString(displayString, prefix);
            }
            if (hasRemainingText(prefix)) {
                highlightLowerCaseString(displayString, prefix);
            }
        } else {
            clearInfo(displayString);
        }
        return this.styledString;
    }

    private boolean hasRemainingText(String prefix) {
        if (highlightedLength < prefix.length()) {
            return true;
        }
        return false;
    }

    private void clearInfo(String displayString) {
        this.lastIndex = 0;
        this.styledString = new StyledString(displayString);
    }

    private void highlightLowerCaseString(String displayString, String prefix) {
        clearInfo(displayString);
        // Both strings are lowered, so prefix "prod" bolds the first four characters of "Product".
        // The search starts at lastIndex, which clearInfo has just reset to 0.
        int index = getIndexOfMatching(displayString.toLowerCase(), prefix.toLowerCase());
        if (-1 != index) {
            changeStyleForString(prefix.length(), index);
        }
    }

    private void highlightCamelCaseString(String displayString, String prefix) {
        clearInfo(displayString);
        // For example, "gPK" splits into "g", "P" and "K". When this branch runs on
        // "getProductKey" they bold positions 0, 3 and 10, highlightedLength reaches 3, and no
        // fallback runs.
        String[] prefixParts = prefix.split(UPPER_CASE_REGEX);
        for (String prefixPart : prefixParts) {
            Integer index = getIndexOfMatching(displayString, prefixPart);
            if (-1 != index) {
                changeStyleForString(prefixPart.length(), index);
                // A piece that is not found leaves lastIndex unchanged, so the next piece is
                // searched from the same point.
                lastIndex = index + prefixPart.length();
            }
        }
    }

    private void changeStyleForString(int length, int index) {
        styledString.setStyle(index, length, BOLD_STYLER_PROVIDER.getBoldStyler());
        highlightedLength += length;
    }

    private int getIndexOfMatching(String replacement, String prefixSymbols) {
        if (-1 != lastIndex) {
            return replacement.indexOf(prefixSymbols, lastIndex);
        }
        return replacement.indexOf(prefixSymbols);
    }

}
