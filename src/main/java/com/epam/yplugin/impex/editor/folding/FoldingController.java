package com.epam.yplugin.impex.editor.folding;

import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Controls the folding support for an editor.
 */
public interface FoldingController {

    /**
     * Installs the controller. Initializes it to use the provided text editor
     * and projection viewer.
     * 
     * @param editor
     *            the editor that owns this controller
     * @param viewer
     *            the viewer to operate on
     */
    void install(ITextEditor editor, ProjectionViewer viewer);

    /**
     * Uninstalls the controller and removes any references to the editor and
     * objects owned by this controller.
     */
    void uninstall();

    /**
     * Invoked upon changes in the editor's contents to recompute folding
     * ranges.
     */
    void updateFolding();
}
