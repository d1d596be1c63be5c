package com.epam.yplugin.impex.editor.contentassist.computer;

import com.epam.yplugin.Activator;

import java.util.LinkedList;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Utility helper that helps to detect appropriate {@link ContentAssistInvocationContext.Scope} method
 */
public class ContentAssistContextHelper {
    private static final SimpleLog LOG = new SimpleLog(ContentAssistContextHelper.class.getName());
    /**
     * Header keyword followed by whitespace. The search ignores case, so INSERT_UPDATE also
     * matches through its UPDATE part.
     */
    private static final String HEADER_MODE_REGEX = "(INSERT|UPDATE|REMOVE)\\s";

    /**
     * Returns item type to be mapped
     *
     * @param position current position
     * @param document {@link IDocument} object to be searched for
     * @return String with item type value
     */
    public static String searchForItemType(int position, IDocument document) {
        // Returns "" when no header keyword precedes position, when no letter follows that
        // keyword, or when a character read fails.
        String result = "";
        try {
            FindReplaceDocumentAdapter findReplaceDocumentAdapter = new FindReplaceDocumentAdapter(document);
            // Searches backwards from position for the nearest header keyword, ignoring case and
            // treating the pattern as a regex.
            IRegion iRegion = findReplaceDocumentAdapter.find(position, HEADER_MODE_REGEX, false, false, false, true);
            if (iRegion != null) {
                int start = iRegion.getOffset() + iRegion.getLength();
                while (start < position) {
                    if (Character.isLetter(document.getChar(start))) {
                        break;
                    }
                    start++;
                }
                int length = 1;
                // The type is the run of letters after the keyword, cut at the first non-letter or
                // at position. For example "INSERT_UPDATE Product;" read from the ';' gives
                // "Product".
                if (Character.isLetter(document.getChar(start))) {
                    while (start + length < position) {
                        if (!Character.isLetter(document.getChar(start + length))) {
                            break;
                        }
                        length++;
                    }
                    result = document.get(start, length);
                }

            }
        } catch (BadLocationException exc) {
            // A failed read yields an empty type, and it is logged only when the debug flag is
            // set.
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document.");
            }
        }
        return result;
    }

    /**
     * Returns {@link LinkedList} that contains words adjusted to cursor position
     *
     * @param start    in document start position
     * @param document {@link IDocument} object to be searched for
     * @return {@link LinkedList} with prior attributes
     */
    public static LinkedList<String> searchForPriorAttributes(int start, IDocument document) {
        // start must be on a '('. Each pass takes the attribute name before that brace and goes on
        // while the character before the name is another '('.
        LinkedList<String> result = new LinkedList<>();
        try {
            while (document.getChar(start) == '(') {
                int end = start - 1;
                // Skips a modifier block such as "[lang=en]" between the name and the brace. If no
                // '[' precedes it, the read fails and the exception is caught below.
                if (']' == document.getChar(end)) {
                    do {
                        end--;
                    } while ('[' != document.getChar(end));
                    start = end;
                    end = start - 1;
                }
                while (--start >= 0) {
                    if (!Character.isLetter(document.getChar(start))) {
                        break;
                    }
                }
                // No letters before the brace means there is nothing to add, so the walk stops.
                if (end == start) {
                    break;

                }
                String attribute = document.get(start + 1, end - start);
                // Outer names end up first. For example "catalogVersion(catalog(" read from the
                // last '(' gives [catalogVersion, catalog].
                result.addFirst(attribute);
            }
        } catch (BadLocationException exc) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document.");
            }
            result.clear();
        }
        // Callers get null instead of an empty list.
        return result.isEmpty() ? null : result;
    }


    /**
     * Returns position that can be used as a start position for search
     *
     * @param position start position
     * @param document {@link IDocument} object to be searched for
     * @return position value
     */
    public static int adjustBracePosition(int position, IDocument document) {
        // Walks left from just before position to the nearest '(' that is not closed before
        // position. For example "a(b(c),d," read from the last ',' reaches the '(' after "a".
        int result = position;
        int numOfBraces = 0;
        try {
            while (numOfBraces <= 0) {
                result--;
                if ('(' == document.getChar(result)) {
                    numOfBraces++;
                } else if (')' == document.getChar(result)) {
                    numOfBraces--;
                }
            }
            return result;
        } catch (BadLocationException exc) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document");
            }
            result = position;
        }
        return result;
    }
}
