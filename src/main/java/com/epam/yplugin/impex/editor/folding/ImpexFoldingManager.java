package com.epam.yplugin.impex.editor.folding;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.ImpexFileEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Manages folding support for an ImpEx editor.
 */
public class ImpexFoldingManager implements FoldingController  {

    /**
     * Package-visible so ImpexChangeListener can log through the same logger.
     */
    static final SimpleLog LOG = new SimpleLog(ImpexFoldingManager.class.getName());
    /** The impex file suffix */
    private static final String IMPEX_SUFFIX = ".impex";
    /** Insert action word*/
    private static final String INSERT_PATTERN = "\n(INSERT|UPDATE|REMOVE)";
    /** Expression for entry comment */
    private static final String COMMENT_PATTERN = "\n[ \\t]*;|\n[ \\t]*#";
    /** Projection listener */
    private ProjectionListener projectionListener;
    /** ImpEx editor instance */
    private ImpexFileEditor editor;
    /** The folding state changes listener */
    private ImpexChangeListener resourceListener;
    /** Map to store folding states */
    Map states;

    
    /**
     * (non-Javadoc)
     * 
     * @see com.epam.yplugin.impex.editor.folding.FoldingController#install(org.eclipse.ui.texteditor.ITextEditor,
     *      org.eclipse.jface.text.source.projection.ProjectionViewer)
     */
    @Override
    public void install(ITextEditor textEditor, ProjectionViewer viewer) {
        Assert.isLegal(textEditor != null);
        Assert.isLegal(viewer != null);

        // Clears any earlier installation first, so reinstalling never leaves a second workspace
        // listener registered.
        dispose();

        // Editors of any other type get no listeners and no state.
        if (textEditor instanceof ImpexFileEditor) {
            editor = (ImpexFileEditor) textEditor;
            projectionListener = new ProjectionListener(this, viewer);
            resourceListener = new ImpexChangeListener(this);
            // Register Impex change listener.
            Activator.getWorkspace().addResourceChangeListener(resourceListener,
                    IResourceChangeEvent.POST_CHANGE);
            states = new HashMap();
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.epam.yplugin.impex.editor.folding.FoldingController#uninstall()
     */
    @Override
    public void uninstall() {
        dispose();
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.epam.yplugin.impex.editor.folding.FoldingController#updateFolding()
     */
    @Override
    public void updateFolding() {
        FoldingState newState = newFoldingState();
        states.put(editor.getEditorInput().getName(), newState);
        applyState(newState);
    }

    /**
     * Checks if there is an editor.
     * 
     * @return true, if editor is available
     */
    protected final boolean isEditorAvailable() {
        return editor != null ? true : false;
    }

    /**
     * Recomputes the folding when projection gets enabled.
     */
    protected void onProjectionEnabled() {
        // Clears existing folding first, then recomputes.
        onProjectionDisabled();
        if (isEditorAvailable()) {
            updateFolding();
        }
    }

    /**
     * Invoked when projection gets disabled; does nothing by default.
     */
    protected void onProjectionDisabled() {
    }

    /**
     * Create a set of position annotations for folding positions.
     * 
     * @param state
     */
    protected void createAnnotations(FoldingState state) {
        // Remembers the positions of collapsed regions. A recomputed region with exactly the same
        // offset and length starts collapsed again.
        List oldPositions = new ArrayList();

        for (Iterator it = state.getAnnotations().keySet().iterator(); it
            .hasNext();) {
            ProjectionAnnotation annotation = (ProjectionAnnotation) it.next();

            if (annotation.isCollapsed()) {
                // Use the existing position, not the new created.
                oldPositions.add(state.getAnnotations().get(annotation));
            }
        }

        // A fresh map is used; the old annotations remain in previousAnnotations so applyState can
        // remove them.
        state.setAnnotations(new LinkedHashMap());
        IRegion[] regions = findRegions(state);

        for (int i = 0, length = regions.length; i < length; i++) {
            IRegion region = regions[i];
            Position position = new Position(region.getOffset(), region
                    .getLength());
            state.addAnnotation(
                    new ProjectionAnnotation(oldPositions.contains(position)),
                    position);
        }
    }

    /**
     * Finds all folding regions for INSERT, UPDATE, REMOVE operations in impex
     * file.
     * 
     * @param state
     * @return folding regions
     */
    protected final IRegion[] findRegions(FoldingState state) {
        List regions = new ArrayList();
        IDocument document = state.getDocument();
        FindReplaceDocumentAdapter searcher = new FindReplaceDocumentAdapter(
                document);
        IRegion beginRegion;
        int The_Beginning_Offset = 0;

        try {
            // Forward search. The start offset moves past each header so the loop ends once no
            // header is left.
            while ((beginRegion = searcher.find(The_Beginning_Offset,
                    INSERT_PATTERN, true, false, false, true)) != null) {
                The_Beginning_Offset = beginRegion.getOffset()
                        + beginRegion.getLength();
                // The +1 skips the newline that begins the match, so the region starts at the
                // header line itself.
                int First_Entry_Line_Offset = document
                        .getLineOffset(document.getLineOfOffset(beginRegion
                                .getOffset() + 1));
                int Current_Line_Offset = First_Entry_Line_Offset;
                IRegion kommentAt;

                // Extends the block while the next matching line lies directly below the current
                // end; any gap ends the block.
                while (isNextLine(kommentAt = searcher.find(The_Beginning_Offset,
                        COMMENT_PATTERN, true, false, false, true),
                        document, Current_Line_Offset)) {
                    int commentLine = document.getLineOfOffset(kommentAt
                            .getOffset() + 1);
                    // Moves to the last character of that line. For a line at offset 100 with
                    // length 20, this gives 119.
                    Current_Line_Offset = document
                            .getLineOffset(commentLine)
                            + document.getLineLength(commentLine) - 1;
                    The_Beginning_Offset = kommentAt.getOffset()
                            + kommentAt.getLength();
                }
                int lastLineOffset = Current_Line_Offset;
                int lastLine = document.getLineOfOffset(lastLineOffset);
                int firstLine = document.getLineOfOffset(First_Entry_Line_Offset);
                // Single-line blocks are not folded. For a block from offset 50 to 119, the region
                // length is 119 - 50 + 1 = 70.
                if (lastLine > firstLine) {
                    regions.add(new Region(First_Entry_Line_Offset,
                            lastLineOffset - First_Entry_Line_Offset + 1));
                }
            }
        } catch (BadLocationException ex) {
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document.");
            }
        }

        IRegion[] items = new IRegion[regions.size()];
        regions.toArray(items);
        return items;
    }

    /**
     * Checks if the found comment is on the line right after the given offset.
     * 
     * @param kommentAt
     * @param document
     * @param lastLineOffset
     * @return
     */
    private boolean isNextLine(IRegion kommentAt, IDocument document,
            int lastLineOffset) throws BadLocationException {
        // The +1 skips the leading newline of the match so that the line of the comment text
        // itself is compared.
        return kommentAt != null
                && document.getLineOfOffset(kommentAt.getOffset() + 1)
                        - document.getLineOfOffset(lastLineOffset) == 1;
    }

    /**
     * Disposes projection listener, state and folding model.
     */
    private void dispose() {
        // projectionListener and resourceListener are always set together with editor in install,
        // so checking editor covers them.
        if (isEditorAvailable()) {
            onProjectionDisabled();
            projectionListener.detach();
            projectionListener = null;
            editor = null;
            // Unregister Impex change listener.
            Activator.getWorkspace().removeResourceChangeListener(
                    resourceListener);
            states = null;
        }
    }

    /**
     * Creates a new unattached folding state.
     * 
     * @return folding state
     */
    private FoldingState newFoldingState() {
        return buildFoldingState();
    }

    /**
     * Builds an unattached folding state for the current editor.
     * 
     * @return a new folding state for the current editor
     */
    private FoldingState buildFoldingState() {
        // Returns null whenever editor, projection model or document is missing; applyState
        // ignores a null state.
        if (!isEditorAvailable()) {
            return null;
        }

        ProjectionAnnotationModel projectionModel = getProjectionModel();
        if (projectionModel == null) {
            return null;
        }

        IDocument document = getDocument();
        if (document == null) {
            return null;
        }

        // Folding is always created as enabled.
        return new FoldingState(document, projectionModel, true);
    }

    /**
     * Gets annotation model for the folding, if projection supported.
     * 
     * @return annotation model
     */
    private ProjectionAnnotationModel getProjectionModel() {
        // Null when the editor offers no projection support.
        return editor.getAdapter(ProjectionAnnotationModel.class);
    }

    /**
     * Gets a document of file.
     * 
     * @return document IDocument
     */
    private IDocument getDocument() {
        if (editor == null) {
            return null;
        }

        final IDocumentProvider documentProvider = editor
                .getDocumentProvider();
        if (documentProvider == null) {
            return null;
        }

        return documentProvider.getDocument(editor.getEditorInput());
    }

    /**
     * Applies folding state. New folding model replaces the previous folding
     * model.
     * 
     * @param newState
     *            the folding state
     */
    final void applyState(FoldingState newState) {
        if (newState == null) {
            return;
        }

        // Annotations are rebuilt before the model is updated, so the new set is what gets
        // installed.
        createAnnotations(newState);

        LinkedHashMap annotations = newState.getAnnotations();
        LinkedHashMap oldAnnotations = newState.getPreviousAnnotations();

        // Update the annotation model.
        ProjectionAnnotationModel annotationModel = newState
                .getAnnotationModel();
        // Removes all previously installed annotations and adds the new ones in a single model
        // modification.
        annotationModel.modifyAnnotations((Annotation[]) oldAnnotations
                .keySet().toArray(new Annotation[oldAnnotations.keySet().size()]),
                annotations, null);
        // Remembered so the next apply removes exactly what this one added.
        newState.setPreviousAnnotations(annotations);
    }

}
