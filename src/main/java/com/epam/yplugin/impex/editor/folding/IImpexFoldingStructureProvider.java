package com.epam.yplugin.impex.editor.folding;

import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * An ImpexFoldingStructureProvider computes projection ranges for an impex editor. Ranges can be
 * installed and removed using the editor's projection annotation model.
 */
public interface IImpexFoldingStructureProvider {
	/**
	 * Installs the provider with the given editor and projection viewer.
	 * @param editor the editor in which the projection is installed
	 * @param viewer the viewer that can display projected documents
	 */
	void install(ITextEditor editor, ProjectionViewer viewer);

	/**
	 * Uninstalls the provider from the viewer and editor passed to <code>install</code>.
	 * This leaves any annotations originating from the provider installed with the projection
	 * annotation model - it is the responsibility of clients to remove those annotations.
	 */
	void uninstall();

	/**
	 * Sets the provider initially up to handle an inputs document.
	 */
	void initialize();
}
