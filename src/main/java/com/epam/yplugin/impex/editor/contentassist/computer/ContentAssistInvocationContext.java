/*
 * Captures one content-assist request in the Impex editor: the invocation offset, the identifier
 * typed just before it and a Scope saying which kind of proposal fits there. The constructor first
 * reads the prefix backwards from the offset. It then classifies the nearest non-whitespace
 * character before that prefix, asking ContentAssistContextHelper for the item type and enclosing
 * attribute names where needed. All state is fixed at construction, and the getters only expose it
 * to the proposal computers.
 */
package com.epam.yplugin.impex.editor.contentassist.computer;

import com.epam.yplugin.Activator;

import java.util.LinkedList;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

/**
 * Context for Impex editor content assist
 */
public class ContentAssistInvocationContext {

    public enum Scope {
        TYPE, ATTRIBUTE, SUB_ATTRIBUTE, MODIFIER, MODIFIER_VALUE, HEADER_MODE, MACROS
    }

    private static final SimpleLog LOG = new SimpleLog(ContentAssistInvocationContext.class.getName());

    private ITextViewer viewer;
    private IDocument document;
    private int offset;
    private String prefix = "";
    private int startPosition;
    private int endPosition;
    /**
     * TYPE is kept when no rule in defineScope or chooseScope matches, or when reading the
     * document fails.
     */
    private Scope scope = Scope.TYPE;
    private String itemType = "";
    /**
     * Stays null unless a '(' or ',' case resolves an item type, and the helper also returns null
     * when it finds no attribute, so callers must check for null.
     */
    private LinkedList<String> priorAttributes;

    /**
     * Constructor to create new context
     *
     * @param viewer {@link ITextViewer} instance
     */
    public ContentAssistInvocationContext(ITextViewer viewer) {
        // Uses the start of the viewer's current selection as the offset.
        this(viewer, viewer.getSelectedRange().x);
    }

    /**
     * Constructor to create new context
     *
     * @param viewer {@link ITextViewer} instance
     * @param offset offset to be applied
     */
    public ContentAssistInvocationContext(ITextViewer viewer, int offset) {
        Assert.isNotNull(viewer);
        Assert.isNotNull(viewer.getDocument());
        Assert.isTrue(offset >= 0);
        this.viewer = viewer;
        this.document = viewer.getDocument();
        this.offset = offset;
        this.startPosition = offset;
        this.endPosition = offset;
        // Must run before defineScope, which reads the startPosition set here.
        computeIdentifierPrefix();
        defineScope();
    }

    /**
     * Returns viewer instance
     *
     * @return {@link ITextViewer} object
     */
    public final ITextViewer getViewer() {
        return viewer;
    }

    /**
     * Returns document instance
     *
     * @return {@link IDocument} object
     */
    public IDocument getDocument() {
        return document;
    }

    /**
     * Returns offset
     *
     * @return position offset
     */
    public final int getInvocationOffset() {
        return offset;
    }

    /**
     * Returns prefix found in context
     *
     * @return string that contains a prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns a start position
     *
     * @return start position
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Returns an end position
     *
     * @return end position
     */
    public int getEndPosition() {
        return endPosition;
    }

    /**
     * Returns {@link Scope} for the context
     *
     * @return {@link Scope} object
     */
    public Scope getScope() {
        return scope;
    }


    /**
     * Returns item type
     *
     * @return {@link String} representation of the item type
     */
    public String getItemType() {
        return itemType;
    }

    /**
     * Returns {@link LinkedList} that contains prior defined attributes
     *
     * @return {@link LinkedList} that contains attributes found previously
     */
    public LinkedList<String> getPriorAttributes() {
        return priorAttributes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }

        ContentAssistInvocationContext rhs = (ContentAssistInvocationContext) obj;
        return ((viewer == null && rhs.viewer == null) || (viewer != null && viewer.equals(rhs.viewer)))
                && offset == rhs.offset
                && ((document == null && rhs.document == null)
                        || (document != null && document.equals(rhs.document)));
    }

    @Override
    public int hashCode() {
        // Built only from viewer and offset, both of which equals compares, so equal contexts get
        // equal hash codes.
        return 0x2cbeb1a0 | (viewer == null ? 0 : viewer.hashCode() << 3) | offset;
    }

    //Computes prefix that was entered
    private void computeIdentifierPrefix() {
        int end = offset;
        int start = end;
        try {
            // Walks left over letters, '_' and '$' and stops one before the identifier, so start++
            // steps back onto its first character. Example: for "INSERT Pro" with offset 10, start
            // stops at the space at 6 and becomes 7, giving prefix "Pro", startPosition 7 and
            // endPosition 10.
            while (--start >= 0
                    && (Character.isLetter(document.getChar(start))
                    || '_' == document.getChar(start) || '$' == document.getChar(start))) {
                //do nothing.
            }
            start++;
            prefix = document.get(start, end - start);
            this.startPosition = start;
            this.endPosition = end;
        } catch (BadLocationException exc) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in " + start + " position of the document.");
            }
            // On failure startPosition and endPosition keep the offset set by the constructor.
            prefix = "";
        }
    }

    //Defines a scope according to current conditions
    private void defineScope() {
        int position = this.startPosition;
        try {
            // An identifier at the document start or right after a newline is taken as header
            // mode.
            if (position == 0 || '\n' == document.getChar(position - 1)) {
                scope = Scope.HEADER_MODE;
                return;
            }
            // Skip white spaces
            while (--position >= 0) {
                if (!Character.isWhitespace(document.getChar(position))) {
                    break;
                }
            }
            chooseScope(position);
        } catch (BadLocationException exc) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in " + position + " position of the document.");
            }
        }
    }

    /**
     * Classifies by the last non-whitespace character before the prefix. '[' and '=' return at
     * once, while ';', '(' and ',' fall through, so the macro check can still replace their scope.
     * Example: in "INSERT Product;co" the ';' yields item type "Product" and scope ATTRIBUTE.
     */
    private void chooseScope(int position) throws BadLocationException {
        if ('[' == document.getChar(position)) {
            scope = Scope.MODIFIER;
            return;
        }
        if ('=' == document.getChar(position)) {
            scope = Scope.MODIFIER_VALUE;
            return;
        }
        if (';' == document.getChar(position)) {
            itemType = ContentAssistContextHelper.searchForItemType(position, document);
            if (!itemType.isEmpty()) {
                scope = Scope.ATTRIBUTE;
            }
        }
        if ('(' == document.getChar(position)) {
            itemType = ContentAssistContextHelper.searchForItemType(position, document);
            if (!itemType.isEmpty()) {
                priorAttributes = ContentAssistContextHelper.searchForPriorAttributes(position, document);
                scope = Scope.SUB_ATTRIBUTE;
            }
        }
        if (',' == document.getChar(position)) {
            itemType = ContentAssistContextHelper.searchForItemType(position, document);
            if (!itemType.isEmpty()) {
                // After a ',' the attributes are read from the unmatched '(' that
                // adjustBracePosition finds to the left, the same start the '(' case uses
                // directly.
                priorAttributes = ContentAssistContextHelper.searchForPriorAttributes(
                        ContentAssistContextHelper.adjustBracePosition(position, document), document);
                scope = Scope.SUB_ATTRIBUTE;
            }
        }
        // If the first character after position, past plain spaces, is '$', MACROS overrides any
        // scope set above; isNotLastSymbol keeps the first read at position + 1 inside the
        // document.
        if (isNotLastSymbol(position) && isMacros(position)) {
            scope = Scope.MACROS;
            return;
        }
    }

    private boolean isMacros(int position) throws BadLocationException {
        position = skipWhiteSpaces(position);
        if ('$' == document.getChar(position + 1)) {
            return true;
        }
        return false;
    }

    private boolean isNotLastSymbol(int position) {
        if (document.getLength() > position + 1) {
            return true;
        }
        return false;
    }

    private int skipWhiteSpaces(int position) throws BadLocationException {
        // Only ' ' is skipped, not tabs; if spaces run to the document end, getChar throws and
        // defineScope's catch keeps whatever scope was already set.
        while (document.getChar(position + 1) == ' ') {
            position++;
        }
        return position;
    }
}
