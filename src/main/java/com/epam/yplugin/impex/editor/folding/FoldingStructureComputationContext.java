package com.epam.yplugin.impex.editor.folding;

import java.util.LinkedHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;

/**
 * A context that is passed to the folding structure computation.
 */
@SuppressWarnings("deprecation")
public class FoldingStructureComputationContext {
	private final ProjectionAnnotationModel model;
	private final IDocument document;
	private final boolean allowCollapsing;
	/**
	 * Folds from the current pass, in document order because the map keeps insertion order.
	 */
	private LinkedHashMap<ProjectionAnnotation, Position> map;
	/**
	 * Folds the model holds from the previous pass; it starts empty, so the first update deletes
	 * nothing.
	 */
	private LinkedHashMap<ProjectionAnnotation, Position> oldMap;


	/**
	 * Creates a new folding context.
	 * @param document
	 *            the document the folding takes place in
	 * @param model
	 *            the annotation model to which folding annotations are added
	 * @param allowCollapsing
	 * 			 whether collapsing is allowed
	 */
	public FoldingStructureComputationContext(IDocument document, ProjectionAnnotationModel model,
                                              boolean allowCollapsing) {
		oldMap = new LinkedHashMap<>();
		map = new LinkedHashMap<>();

		Assert.isNotNull(document);
		Assert.isNotNull(model);

		this.document= document;
		this.model= model;
		this.allowCollapsing= allowCollapsing;
	}

	/**
	 * Returns whether folding ranges may be collapsed.
	 * @return whether collapsing is allowed
	 */
	public boolean allowCollapsing() {
		return allowCollapsing;
	}

	/**
	 * Returns the document to which this context applies.
	 * @return the document to which this context applies
	 */
	public IDocument getDocument() {
		return document;
	}

	/**
	 * Returns the annotation model to which folding annotations are added.
	 * @return the projection annotation model of this context
	 */
	public ProjectionAnnotationModel getModel() {
		return model;
	}

	/**
	 * After an update this is the same instance as oldMap, so the next computation reads collapse
	 * state from it before replacing it.
	 */
	public LinkedHashMap<ProjectionAnnotation, Position> getMap() {
		return map;
	}

	public void addProjectionRange(ProjectionAnnotation annotation, Position position) {
		map.put(annotation, position);
	}

	public void setMap(LinkedHashMap<ProjectionAnnotation, Position> map) {
		this.map = map;
	}

	public LinkedHashMap<ProjectionAnnotation, Position> getOldMap() {
		return oldMap;
	}

	/**
	 * Stores the given map itself, not a copy.
	 */
	public void setOldMap(LinkedHashMap<ProjectionAnnotation, Position> additions) {
		this.oldMap = additions;
	}
}
