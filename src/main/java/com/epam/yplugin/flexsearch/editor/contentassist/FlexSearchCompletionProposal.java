/*
 * Describes one completion item. The inserted text always gets a trailing space, runs of
 * whitespace in the label collapse to one space, and a bold-highlighted copy of the label is
 * computed once, at construction, from the typed prefix through Highlighter. apply and
 * getSelection build a fresh JFace CompletionProposal from the current field values each time.
 * Setters called after construction therefore change what is inserted and where the caret lands,
 * while the styled label keeps its first value.
 */
package com.epam.yplugin.flexsearch.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class FlexSearchCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

    private String replacementString;
    private int replacementOffset;
    private int replacementLength;
    private int cursorPosition;
    private String displayString;
    private StyledString styledString;

    /**
     * A null display string stays null; otherwise a label such as "code  \n  String" becomes "code
     * String".
     */
    private void initFields(String aString, int anOffset, int aLength, int aCursorPosition, String aDisplayString) {
        replacementString = aString;
        replacementOffset = anOffset;
        replacementLength = aLength;
        cursorPosition = aCursorPosition;
        displayString = aDisplayString;
        if (displayString != null) {
            displayString = displayString.replaceAll("\\s+", " ");
        }
    }

    public FlexSearchCompletionProposal(String aString, int anOffset, int aLength, String aDisplayString, String prefix) {
        // The caret goes just past the appended space: for aString "FROM" the replacement is "FROM
        // " and the cursor position is 5, counted from the replacement offset.
        initFields(aString + " ", anOffset, aLength, aString.length() + 1, aDisplayString);
        prepareStyledString(prefix);
    }

    public FlexSearchCompletionProposal(String aString, int anOffset, int aLength, String aDisplayString, int aCursorPosition, String prefix) {
        // Here the caller's cursor position is used as given, and the appended space does not
        // shift it.
        initFields(aString + " ", anOffset, aLength, aCursorPosition, aDisplayString);
        prepareStyledString(prefix);
    }

    public void apply(IDocument aDocument) {
        new CompletionProposal(getReplacementString(), getReplacementOffset(), getReplacementLength(), getCursorPosition(),
                getImage(), getDisplayString(), getContextInformation(), getAdditionalProposalInfo()).apply(aDocument);
    }

    public String getAdditionalProposalInfo() {
        return null;
    }

    public IContextInformation getContextInformation() {
        return null;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int pos) {
        cursorPosition = pos;
    }

    /**
     * Stores the label as given, with no whitespace collapsing, and does not rebuild the styled
     * label shown in the popup.
     */
    public void setDisplayString(String newDisplayString) {
        displayString = newDisplayString;
    }

    @Override
    public String getDisplayString() {
        return displayString;
    }

    public Image getImage() {
        return null;
    }

    public int getRelevance() {
        return 0;
    }

    public void setReplacementLength(int newReplacementLength) {
        replacementLength = newReplacementLength;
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
     * JFace puts the caret at replacement offset plus cursor position with nothing selected, so
     * offset 10 and cursor 5 give point (15, 0).
     */
    public Point getSelection(IDocument document) {
        return (new CompletionProposal(getReplacementString(), getReplacementOffset(), getReplacementLength(), getCursorPosition(),
                getImage(), getDisplayString(), getContextInformation(), getAdditionalProposalInfo())).getSelection(document);
    }

    public void setReplacementOffset(int replacementOffset) {
        this.replacementOffset = replacementOffset;
    }

    public void setReplacementString(String replacementString) {
        this.replacementString = replacementString;
    }

    @Override
    public StyledString getStyledDisplayString() {
        return styledString;
    }

    private void prepareStyledString(String prefix) {
        // A new Highlighter is needed for each label because it keeps the match position and the
        // highlighted length between its steps.
        Highlighter highlighter = new Highlighter();
        styledString = highlighter.highlightMatchedText(getDisplayString(), prefix);
    }
}
