package com.epam.yplugin.impex.editor.folding;

import java.util.LinkedHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;

/**
 * Holds the structure of a folding which is built when the annotation model is
 * enabled. It is created once for every opened editor to restore the previous
 * folding state.
 */
public class FoldingState {

    private final ProjectionAnnotationModel annotationModel;
    private final IDocument document;
    /**
     * Stored as passed; the folding manager always passes true.
     */
    private final boolean enabled;
    /** The annotation map for the current document text. */
    private LinkedHashMap annotations = new LinkedHashMap();
    /** The annotation map for the previous document text. */
    private LinkedHashMap previousAnnotations = new LinkedHashMap();

    /**
     * Creates a folding state.
     * 
     * @param document
     *            the annotated document
     * @param annotationModel
     *            the annotation model
     * @param enabled
     *            <code>true</code> if folding is enabled
     */
    public FoldingState(IDocument document,
            ProjectionAnnotationModel annotationModel, boolean enabled) {
        Assert.isNotNull(document);
        Assert.isNotNull(annotationModel);
        this.document = document;
        this.annotationModel = annotationModel;
        this.enabled = enabled;
    }

    /**
     * Returns <code>true</code> if folding is enabled.
     * 
     * @return <code>true</code> if folding is enabled, <code>false</code>
     *         otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns folding state's document.
     * 
     * @return the document
     */
    public IDocument getDocument() {
        return document;
    }

    /**
     * Returns folding state's annotation model.
     * 
     * @return the annotation model
     */
    public ProjectionAnnotationModel getAnnotationModel() {
        return annotationModel;
    }

    /**
     * Returns current collection of annotations.
     * 
     * @return the annotation map
     */
    public LinkedHashMap getAnnotations() {
        return annotations;
    }

    /**
     * Adds the new annotation to the map collection.
     * 
     * @param annotation
     *            annotation
     * @param position
     *            position
     */
    public void addAnnotation(ProjectionAnnotation annotation, Position position) {
        // Each new annotation object is a separate key, even when two share the same position.
        annotations.put(annotation, position);
    }

    /**
     * Sets the collection of annotations that should be retained.
     * 
     * @param newAnnotations
     *            collection of annotations
     */
    public void setAnnotations(LinkedHashMap newAnnotations) {
        // The map is stored by reference, not copied.
        annotations = newAnnotations;
    }

    /**
     * Returns previous collection of annotations.
     * 
     * @return the annotation map
     */
    public LinkedHashMap getPreviousAnnotations() {
        return previousAnnotations;
    }

    /**
     * Sets the collection of annotations that were previously retained.
     * 
     * @param previousAnnotationss
     *            collection of previous annotations
     */
    public void setPreviousAnnotations(LinkedHashMap previousAnnotationss) {
        // Stored by reference. After applyState, this and the current annotations are the same map
        // until createAnnotations replaces the current one.
        this.previousAnnotations = previousAnnotationss;
    }
}
