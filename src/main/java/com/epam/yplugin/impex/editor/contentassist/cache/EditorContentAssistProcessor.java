package com.epam.yplugin.impex.editor.contentassist.cache;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorPart;

/**
 * Generic content assist processor for a certain editor.
 * 
 */
public class EditorContentAssistProcessor extends ImpexContentAssistProcessor {

    /** Current editor instance. */
    protected IEditorPart editor;

    /**
     * Create processor for editor.
     * 
     * @param editor
     *            editor instance
     * @param assistant
     *            content assistant
     * @param partition
     *            the document partition
     */
    public EditorContentAssistProcessor(IEditorPart editor,
            ContentAssistant assistant, String partition) {
        // The superclass asserts that assistant and partition are non-null; editor is not checked and
        // is stored as given.
        super(assistant, partition);
        this.editor = editor;
    }
    
}
