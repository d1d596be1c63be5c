package com.epam.yplugin.impex.editor.contentassist.proposals;

import com.epam.yplugin.Activator;

import java.util.LinkedList;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * The helping class to scan through the impex file document
 * to collect information about the context of the current word at the cursor.
 */
public class ImpexDocumentUtils {
    
    private static final SimpleLog LOG = new SimpleLog(ImpexDocumentUtils.class.getName());
    private static final String OPERATION_PATTERN = "(INSERT|UPDATE|REMOVE)\\s"; //NON-NLS
    
    /**
     * The method that finds the type name following the nearest preceding
     * INSERT, UPDATE or REMOVE keyword in the impex file
     * @param offset integer, position of the sentence in the file
     * @param document current impex file document
     * @return String as type name
     */
    public static String readWordAfterOperation(int offset, IDocument document) {
        String result = "";
        try {
            FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(document);
            // Searches backwards from offset (forward=false), case-insensitively, as a regular
            // expression, so the nearest preceding INSERT, UPDATE or REMOVE wins. No match leaves
            // the result empty.
            IRegion searchResult = finder.find(offset, OPERATION_PATTERN, false, false, false, true);
            if (searchResult != null) {
                // Starts just past the keyword and the single whitespace character matched by \s.
                int wordOffset = searchResult.getOffset() + searchResult.getLength();
                // skip any non-letter characters after keyword
                while (wordOffset < offset && !Character.isLetter(document.getChar(wordOffset))) wordOffset++;
                // The loop above stops at offset at most; if no letter is found there either, the
                // result stays empty.
                if (Character.isLetter(document.getChar(wordOffset))) {
                    int counter = 1; // the first letter is already found
                    // read the word itself
                    while ((wordOffset + counter < offset) && Character.isLetter(document.getChar(wordOffset + counter))) {
                        counter++;
                    }
                    result = document.get(wordOffset, counter);
                }
            }
        }
        catch (BadLocationException x) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document.");
            }
        }
        return result;
    }
    
    /**
     * The method for finding the attributes in parentheses in the header of the impex file
     * @param offset integer, position of the sentence in the file
     * @param document current impex file document
     * @return List contains Strings that are attributes
     */
    public static LinkedList collectEnclosingNames(int offset, IDocument document) {
        // Walks backwards from the '(' at offset through a chain of nested names, e.g.
        // "catalogVersion(catalog(" with offset at the last '(' gives [catalogVersion, catalog].
        // addFirst keeps the outermost name first.
        LinkedList result = new LinkedList();
        try {
            char ch = document.getChar(offset);
            while ('(' == ch) {
                int nameStart = offset - 1;
                // skip a modifier block in square brackets before the parenthesis
                char charBefore = document.getChar(nameStart);
                if (']' == charBefore) {
                    do {
                        --nameStart;
                    } while ('[' != document.getChar(nameStart));
                    // The letter scan restarts from '[' so the modifier block is not taken as part
                    // of the name; nameStart now points at the last character of the name.
                    offset = nameStart;
                    --nameStart;
                }
                while (--offset >= 0 && Character.isLetter(document.getChar(offset)));
                // No letter precedes the parenthesis, so the name would be empty.
                if (nameStart == offset) {
                    break; // can't recognize the word due to special chars, give up
                }
                // The name spans offset + 1 to nameStart inclusive.
                result.addFirst(document.get(offset + 1, nameStart - offset));
                ch = document.getChar(offset);
            }
        }
        catch (BadLocationException x) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document.");
            }
            result.clear();
        }
        // Callers get null rather than an empty list when no name was found.
        return result.isEmpty() ? null : result;
    }
    
    /**
     * The method that allows one to find an opening parentheses
     * in the header of the impex file at the cursor position
     * @param offset integer, position of the sentence in the file
     * @param document current impex file document
     * @return offset integer, previous offset or another offset equal to a parenthesis
     */
    public static int findOpeningParen(int offset, IDocument document) {
        // Scans backwards, skipping balanced pairs, and stops at the first unmatched '('. E.g. for
        // "a(b(c)," from the ',' the count goes -1, 0, 1, stopping at the '(' after "a".
        int index = offset;
        int parenCount = 0;
        try {
            do {
                char ch = document.getChar(--index);
                if ('(' == ch) {
                    ++parenCount;
                } else if (')' == ch) {
                    --parenCount;
                }
            } while (parenCount <= 0);
            return index;
        }
        catch (BadLocationException x) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document");
                return offset;
            }
        }
        return offset;
    }

}
