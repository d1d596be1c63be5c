/*
 * The editor calls apply to write the replacement over the prefix and then getSelection to place
 * the caret. The replacement text is both the plain and the styled label, and no image, extra info
 * or context information is offered.
 */
package com.epam.yplugin.impex.editor.contentassist.proposal;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Proposal that replaces the typed prefix, starting at the start position, with the replacement
 * string and puts the cursor after it.
 */
public class CompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

	private final String replacement;
	private final int startPosition;
	private final String prefix;

	public CompletionProposal(String replacement, int startPosition, String prefix) {
		this.replacement = replacement;
		this.startPosition = startPosition;
		this.prefix = prefix;
	}

	@Override
	public void apply(IDocument document) {
		try {
			// Only the prefix length is used: for prefix "Pro" at offset 10 and replacement
			// "Product", characters 10 to 12 become "Product".
			document.replace(startPosition, prefix.length(), replacement);
		} catch (org.eclipse.jface.text.BadLocationException e) {
			// The document changed under the popup; nothing to replace.
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		// The caret lands after the inserted text with an empty selection, so in that example it
		// goes to 10 + 7 = 17.
		return new Point(startPosition + replacement.length(), 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public String getDisplayString() {
		return replacement;
	}

	@Override
	public StyledString getStyledDisplayString() {
		return new StyledString(replacement);
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
