/*
 * Content assist processor that also keeps the editor part it serves in a protected field;
 * proposal computation is inherited unchanged.
 */
package com.epam.yplugin.impex.editor.contentassist.proposal;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorPart;

public class ImpexCompletionProcessor extends ContentAssistProcessor {
	protected IEditorPart editor;

    public ImpexCompletionProcessor(IEditorPart editorPart, ContentAssistant contentAssistant, String partition) {
    	super(contentAssistant, partition);
		this.editor = editorPart;
    }
}
