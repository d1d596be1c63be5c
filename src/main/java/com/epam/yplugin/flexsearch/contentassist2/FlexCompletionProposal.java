/*
 * Holds one content-assist proposal whose inserted text gets a trailing space from both
 * constructors, and whose label has runs of whitespace collapsed to single spaces. Applying the
 * proposal and computing the selection both build a fresh JFace CompletionProposal from the
 * current getters, so values changed through the setters before then are the ones used. The bold
 * label is computed once at construction by CamelCaseHighlighter against the typed prefix, and
 * setDisplayString does not recompute it.
 */
package com.epam.yplugin.flexsearch.contentassist2;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class FlexCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

	private StyledString styledDisplay;

	private int cursorPosition;

	private String displayString;

	private int replacementLength;

	private int replacementOffset;

	private String replacementString;

	/**
	 * Whitespace is collapsed only here, and a null display string stays null; setDisplayString
	 * stores its argument without this step.
	 */
	private void initialize(final String replacementString, final int replacementOffset,
			final int replacementLength, final int cursorPosition, final String displayString) {

		this.replacementString = replacementString;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.cursorPosition = cursorPosition;
		this.displayString = displayString;
		if (this.displayString != null) {
			this.displayString = this.displayString.replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Places the cursor right after the inserted text.
	 * 
	 * @param replacementString
	 *            text that will be inserted
	 * @param replacementOffset
	 *            Offset within document where <code>replacementString</code> will be inserted
	 * @param replacementLength
	 *            Length of text in document to be replaced
	 * @param displayString
	 *            text shown to user
	 * @param prefix
	 *            text typed so far, highlighted in the display string
	 */
	public FlexCompletionProposal(final String replacementString, final int replacementOffset,
			final int replacementLength, final String displayString, final String prefix) {

		// The cursor position is the original length plus one, so it lands after the appended
		// space: "ASC" becomes "ASC " with cursor position 4. applyStyling must come after
		// initialize because it reads the stored display string.
		initialize(replacementString + " ", //$NON-NLS-1$
				replacementOffset, replacementLength, replacementString.length() + 1, displayString);
		applyStyling(prefix);
	}

	public FlexCompletionProposal(final String replacementString, final int replacementOffset,
			final int replacementLength, final String displayString, final int cursorPosition,
			final String prefix) {

		// The caller's cursor position is used as given and is not shifted to account for the
		// appended space.
		initialize(replacementString + " ", replacementOffset, replacementLength, //$NON-NLS-1$
				cursorPosition, displayString);
		applyStyling(prefix);
	}

	@Override
	public void apply(final IDocument document) {

		// A new CompletionProposal is built on every call, so replacement text, offset, length or
		// cursor changed through the setters after construction take effect here.
		final CompletionProposal proposal = new CompletionProposal(getReplacementString(),
				getReplacementOffset(), getReplacementLength(), getCursorPosition(), getImage(),
				getDisplayString(), getContextInformation(), getAdditionalProposalInfo());
		proposal.apply(document);
	}

	@Override
	public String getAdditionalProposalInfo() {

		return null;
	}

	@Override
	public IContextInformation getContextInformation() {

		return null;
	}

	public int getCursorPosition() {

		return cursorPosition;
	}

	public void setCursorPosition(final int cursorPosition) {

		this.cursorPosition = cursorPosition;
	}

	public void setDisplayString(final String displayString) {

		this.displayString = displayString;
	}

	@Override
	public String getDisplayString() {

		return displayString;
	}

	@Override
	public Image getImage() {

		return null;
	}

	/**
	 * Always reports a prefix length of zero, whatever prefix was passed to the constructor.
	 */
	public int getPrefixLength() {

		return 0;
	}

	public void setReplacementLength(final int replacementLength) {

		this.replacementLength = replacementLength;
	}

	public int getReplacementLength() {

		return replacementLength;
	}

	public int getReplacementOffset() {

		return replacementOffset;
	}

	public String getReplacementString() {

		return replacementString;
	}

	/**
	 * Built from the same values as apply, so the returned selection matches where apply leaves
	 * the cursor.
	 */
	public Point getSelection(final IDocument document) {
		final CompletionProposal proposal = new CompletionProposal(getReplacementString(),
				getReplacementOffset(), getReplacementLength(), getCursorPosition(), getImage(),
				getDisplayString(), getContextInformation(), getAdditionalProposalInfo());
		return proposal.getSelection(document);
	}

	public void setReplacementOffset(final int replacementOffset) {

		this.replacementOffset = replacementOffset;
	}

	public void setReplacementString(final String replacementString) {

		this.replacementString = replacementString;
	}

	public StyledString getStyledDisplayString() {
		return styledDisplay;
	}

	/**
	 * With a blank prefix the highlighter returns the display string with no styling.
	 */
	private void applyStyling(final String prefix) {
		final CamelCaseHighlighter camelCaseHighlighter = new CamelCaseHighlighter();
		styledDisplay = camelCaseHighlighter.highlight(getDisplayString(), prefix);

	}
}
