package com.epam.yplugin.impex.editor.contentassist.proposals;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext.Scope;

import java.util.LinkedList;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

/**
 *The class for contextual information about content assist invocation
 */
public class CompletionContext {
	
	private static final SimpleLog LOG = new SimpleLog(CompletionContext.class.getName());
	
	private ITextViewer viewer;
	private IDocument document;
	private int offset;
	private String prefix;
	private int prefixStart;
	private int prefixEnd;
	private Scope mode;
	private String typeName;
	private LinkedList  subAttributes;
	
	/**
	 * The constructor for the class
	 * @param viewer the text viewer
	 */
	public CompletionContext(ITextViewer viewer) {
		// The start of the current selection serves as the caret offset.
		this(viewer, viewer.getSelectedRange().x);
	}
	
	/**
	 * The constructor for the class
	 * @param viewer the text viewer
	 * @param offset contains position in a document
	 */
	public CompletionContext (ITextViewer viewer, int offset) {
		prefix = ""; //$NON-NLS-1$
		mode = Scope.TYPE;
		typeName = ""; //$NON-NLS-1$
		Assert.isNotNull(viewer);
		Assert.isNotNull(viewer.getDocument());
		Assert.isTrue(offset >= 0);
		
		this.viewer = viewer;
		this.document = viewer.getDocument();
		this.offset = offset;
		this.prefixStart = offset;
		this.prefixEnd = offset;
		// computeMode reads prefixStart, so computePrefix must run first.
		computePrefix();
		computeMode();
	}
	
	/**
	 * Get the viewer
	 * @return the viewer
	 */
	public final ITextViewer getViewer() {
		return viewer;
	}
	
	/**
	 * Get the document
	 * @return the document
	 */
	public IDocument getDocument() {
		return document;
	}
	
	/**
	 * Gets the offset
	 * @return offset
	 */
	public final int getOffset() {
		return offset;
	}
	
	/**
	 * Returns the prefix
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * Returns the prefix's begin position
	 * @return the prefix's begin position
	 */
	public int getPrefixStart() {
		return prefixStart;
	}
	
	/**
	 * Returns the prefix's end position
	 * @return the prefix's end position
	 */
	public int getPrefixEnd(){
		return prefixEnd;
	}
	
	/**
	 * Returns the completion mode
	 * @return the completion mode
	 */
	public Scope getMode() {
		return mode;
	}
	
	/**
	 * Returns the type name
	 * @return the type name
	 */
	public String getTypeName(){
		return typeName;
	}
	
	/**
	 * Returns the list of subattributes
	 * @return the list of subattributes
	 */
	public LinkedList getSubAttributes() {
		return subAttributes;
	}
	
	@Override
	public boolean equals(final Object object) {
		if (null == object)
			return false;

		if (!getClass().equals(object.getClass()))
			return false;

		final CompletionContext context = (CompletionContext)object;
		// Equality rests on viewer, offset and document only; prefix, mode and attributes are
		// derived from these.
		if ((viewer == null && context.viewer == null) || (viewer != null && viewer.equals(context.viewer))) {
			if (offset == context.offset) {
				if ((document == null && context.document == null) || (document != null && document.equals(context.document))) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses only viewer and offset, so objects equal under equals always share a hash.
		int result= 0x2cbeb1a0;
		int viewerHash= viewer == null ? 0 : viewer.hashCode();
		result|= viewerHash << 3;
		result|= offset;
		return result;
	}
	
	private void computePrefix() {
		// search for nearest beginning of word or the beginning of class/field name
		int idx = offset;
		try {
			while (--idx >= 0 && (Character.isLetter(document.getChar(idx)) || '_' == document.getChar(idx) || '$' == document.getChar(idx)));
			++idx;
			this.prefix = document.get(idx, offset - idx);
			this.prefixStart = idx;
			this.prefixEnd = offset;
		}
		catch (BadLocationException x) {
			if (Activator.DEBUG_IMPEX_EDITOR) LOG.error("Could not take a character in " + idx + " position of the document.");
			// prefixStart and prefixEnd keep the offset set by the constructor.
			this.prefix = "";
		}
	}
	
	private void computeMode() {
		// skip whitespace before prefix
		int charIdx = prefixStart;
		try {
			// A prefix at the start of the file or of a line can only be an operation keyword.
			// Only '\n' counts as a line break here.
			if (charIdx == 0 || '\n' == this.document.getChar(charIdx - 1)) { // first char of file or first char of new line
				this.mode = Scope.HEADER_MODE;
				return;
			} else {
				while (--charIdx >= 0 && Character.isWhitespace(document.getChar(charIdx)));
			}
			// at least we know the previous non-whitespace char, make its classification
			classifyPrecedingChar(charIdx);
		}
		catch (BadLocationException x) {
			if (Activator.DEBUG_IMPEX_EDITOR) LOG.error("Could not take a character in " + charIdx + " position of the document.");
		}
	}
	
	/**
	 * '[' and '=' decide the mode at once. ';', '(' and ',' set a mode only when a type name
	 * follows the nearest operation keyword; otherwise the mode stays TYPE. The macro check runs
	 * last and overrides them.
	 */
	private void classifyPrecedingChar(int index) throws BadLocationException {
		if ('[' == document.getChar(index)) {
			this.mode = Scope.MODIFIER;
			return;
		}
		if ('=' == document.getChar(index)) {
		    this.mode = Scope.MODIFIER_VALUE;
		    return;
		}
		if (';' == document.getChar(index)) {
			this.typeName = ImpexDocumentUtils.readWordAfterOperation(index, document);
			if(!this.typeName.isEmpty())
				this.mode = Scope.ATTRIBUTE;
		}
		if ('(' == document.getChar(index)) {
			this.typeName = ImpexDocumentUtils.readWordAfterOperation(index, document);
			if(!this.typeName.isEmpty()){
				this.subAttributes = ImpexDocumentUtils.collectEnclosingNames(index, document);
				this.mode = Scope.SUB_ATTRIBUTE;
			}
		}
		if (',' == document.getChar(index)) {
			this.typeName = ImpexDocumentUtils.readWordAfterOperation(index, document);
			if(!this.typeName.isEmpty()){
				// After a ',' the names are collected from the enclosing unmatched '(' rather than
				// from the comma.
				this.subAttributes = ImpexDocumentUtils.collectEnclosingNames(ImpexDocumentUtils.findOpeningParen(index, document), document);
				this.mode = Scope.SUB_ATTRIBUTE;
			}
		}
		// For ";$cat|" the prefix starts at '$', the preceding char is ';', and the '$' after it
		// switches to MACROS.
		if (hasCharAfter(index) && isMacroStart(index)) {
		    this.mode = Scope.MACROS;
		    return;
		}
	}
	
	private boolean isMacroStart(int index) throws BadLocationException {
	    int charCounter = skipSpacesAfter(index);
	    // hasCharAfter only guarantees index + 1. Past skipped spaces, a read beyond the end
	    // throws BadLocationException to the caller.
	    if ('$' == document.getChar(charCounter + 1)) {
	        return true;
        }
        return false;
    }

    private boolean hasCharAfter(int index) {
	    if (document.getLength() > index + 1) {
	        return true;
	    }
	    return false;
    }

	 /**
	  * skip empty chars (spaces) after
	  * @param index the position
	  * @return the position with correct shifting
	  */
	private int skipSpacesAfter(int index) throws BadLocationException {
	    int charCounter = index;
	    // Only plain spaces are skipped, not tabs or line breaks.
	    while (document.getChar(charCounter + 1) == ' ') {
            charCounter++;
        }
	    return charCounter;
    }
}
