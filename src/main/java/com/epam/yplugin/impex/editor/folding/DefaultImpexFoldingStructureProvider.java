/*
 * Computes folding regions for impex editors. Each region runs from an INSERT, UPDATE or REMOVE
 * header line through the directly following lines that start, after optional spaces or tabs, with
 * ";" or "#". install attaches a projection listener and a workspace resource listener.
 * initialize, which needs install to have run with an ImpexFileEditor, builds a context for the
 * editor's document, stores it under the input's name and applies the annotations. When the
 * workspace reports a content change of an .impex file, the context stored under that file name is
 * recomputed. Each recomputation keeps collapsed state for regions whose offset and length are
 * unchanged and swaps the old annotations for the new ones in one model call.
 */
package com.epam.yplugin.impex.editor.folding;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.ImpexFileEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("deprecation")
public class DefaultImpexFoldingStructureProvider implements
    IImpexFoldingStructureProvider {

    private static final SimpleLog LOG = new SimpleLog(DefaultImpexFoldingStructureProvider.class.getName());

    private static final String IMPEX_SUFFIX = ".impex";

    /**
     * A header at the start of any line, the document's first line included.
     */
    private static final String SECTION_START = "^(INSERT|UPDATE|REMOVE)";

    /**
     * The match begins at the newline, so match offset + 1 is the first character of the row's
     * line.
     */
    private static final String SECTION_ROW = "\n[ \\t]*;|\n[ \\t]*#";

    private ProjectionListener projectionListener;

    private ImpexFileEditor editor;

    private ImpexChangeListener impexChangeListener;

    /**
     * Contexts keyed by editor input name; the resource listener looks files up by their plain
     * name.
     */
    private Map<String, FoldingStructureComputationContext> contexts;

    @Override
    public void install(ITextEditor editor, ProjectionViewer viewer) {
        Assert.isLegal(editor != null);
        Assert.isLegal(viewer != null);

        // Undoes any earlier installation first, so listeners are never registered twice; an
        // editor that is not an ImpexFileEditor leaves the provider uninstalled.
        internalUninstall();

        if (editor instanceof ImpexFileEditor) {
            this.editor = (ImpexFileEditor) editor;

            projectionListener = new ProjectionListener(viewer);
            impexChangeListener = new ImpexChangeListener();

            Activator.getWorkspace().addResourceChangeListener(
                impexChangeListener, IResourceChangeEvent.POST_CHANGE);

            contexts = new HashMap<>();
        }
    }

    @Override
    public void uninstall() {
        internalUninstall();
    }

    /**
     * The context is null when no projection model or document is available; it is still stored,
     * and update then does nothing.
     */
    @Override
    public void initialize() {
        FoldingStructureComputationContext context = createInitialContext();

        contexts.put(editor.getEditorInput().getName(), context);

        update(context);
    }

    protected final boolean isInstalled() {
        return editor != null;
    }

    /**
     * Re-enabling projection rebuilds the structure from scratch through initialize, replacing the
     * stored context.
     */
    protected void handleProjectionEnabled() {
        handleProjectionDisabled();

        if (isInstalled()) {
            initialize();
        }
    }

    /**
     * Empty hook; subclasses may override it to react when projection is turned off.
     */
    protected void handleProjectionDisabled() {

    }

    /**
     * Collapsed state survives by Position equality on offset and length. E.g. a collapsed section
     * at offset 0 with length 40 comes back collapsed if it is still 0/40, but opens expanded
     * after a row is added and it becomes 0/55.
     */
    protected void computeFoldingStructure(FoldingStructureComputationContext ctx) {
        List<Position> savedPositions = new ArrayList<>();

        for (ProjectionAnnotation annotation : ctx.getMap().keySet()) {
            if (annotation.isCollapsed()) {
                savedPositions.add(ctx.getMap().get(annotation));
            }
        }

        // A fresh map leaves the previous one, which update holds as the old map, intact so its
        // annotations can still be deleted.
        ctx.setMap(new LinkedHashMap<>());

        IRegion[] regions = computeProjectionRanges(ctx);

        for (IRegion region : regions) {
            Position position = new Position(region.getOffset(),
                region.getLength());

            ctx.addProjectionRange(new ProjectionAnnotation(savedPositions
                .contains(position)), position);
        }
    }

    protected final IRegion[] computeProjectionRanges(
        FoldingStructureComputationContext ctx) {
        List<Region> regions = new ArrayList<>();

        IDocument document = ctx.getDocument();
        FindReplaceDocumentAdapter findAdapter =
            new FindReplaceDocumentAdapter(document);

        IRegion region;
        int endOfFold;
        int startOfFold;
        int lastNotEmptyLine;
        int start = 0;

        try {
            while ((region = findAdapter.find(start, SECTION_START, true, false,
                    false, true)) != null) {
                start = region.getOffset() + region.getLength();
                // The fold starts at the first character of the header line.
                lastNotEmptyLine = document.getLineOffset(document
                        .getLineOfOffset(region.getOffset()));
                startOfFold = lastNotEmptyLine;

                // The inner loop stops at the first row match that is not on the very next line;
                // start is not moved past it, so the outer search resumes from the last accepted
                // row.
                while ((region = findAdapter.find(start, SECTION_ROW, true,
                        false, false, true)) != null
                    && isNextRow(region, document, lastNotEmptyLine)) {
                    // The end is set to the last character of the row's line, its delimiter
                    // included, since getLineLength counts the delimiter.
                    lastNotEmptyLine =
                        document.getLineOfOffset(region.getOffset() + 1);
                    lastNotEmptyLine =
                        document.getLineOffset(lastNotEmptyLine)
                            + document.getLineLength(lastNotEmptyLine) - 1;

                    start = region.getOffset() + region.getLength();
                }

                endOfFold = lastNotEmptyLine;

                // Only sections spanning at least two lines fold; a header with no rows yields no
                // region.
                if (document.getLineOfOffset(endOfFold) > document
                        .getLineOfOffset(startOfFold)) {
                    regions.add(new Region(startOfFold, endOfFold - startOfFold
                        + 1));
                }
            }
        } catch (BadLocationException exc) {
            // Regions found before the failure are still returned.
            if (Activator.DEBUG_IMPEX_EDITOR) {
                LOG.error("Could not take a character in the document.");
            }
        }

        return regions.toArray(new IRegion[regions.size()]);
    }

    /**
     * True only when the row's line lies exactly one line below the line containing offset, so any
     * blank or other line in between ends the section.
     */
    private boolean isNextRow(IRegion region, IDocument document, int offset)
        throws BadLocationException {
        return region != null
            && document.getLineOfOffset(region.getOffset() + 1)
                - document
                    .getLineOfOffset(offset) == 1;
    }

    /**
     * Listeners are removed and the fields cleared only when installed, so calling this twice is
     * harmless.
     */
    private void internalUninstall() {
        if (isInstalled()) {
            handleProjectionDisabled();

            projectionListener.dispose();
            projectionListener = null;

            editor = null;

            Activator.getWorkspace().removeResourceChangeListener(
                impexChangeListener);

            contexts = null;
        }
    }

    private FoldingStructureComputationContext createInitialContext() {
        return createContext();
    }

    /**
     * Collapsing is always allowed for contexts built here.
     */
    private FoldingStructureComputationContext createContext() {
        if (!isInstalled()) {
            return null;
        }

        ProjectionAnnotationModel model = getModel();

        if (model == null) {
            return null;
        }

        IDocument document = getDocument();

        if (document == null) {
            return null;
        }

        return new FoldingStructureComputationContext(document, model, true);
    }

    private ProjectionAnnotationModel getModel() {
        return editor.getAdapter(ProjectionAnnotationModel.class);
    }

    private IDocument getDocument() {
        if (editor == null) {
            return null;
        }

        IDocumentProvider provider = editor.getDocumentProvider();

        return provider == null ? null : provider.getDocument(editor
            .getEditorInput());
    }

    /**
     * All annotations from the previous run are deleted and the new ones added in a single
     * modifyAnnotations call; on the first run the old map is empty, so only additions happen.
     */
    private void update(FoldingStructureComputationContext ctx) {
        if (ctx == null) {
            return;
        }

        computeFoldingStructure(ctx);

        LinkedHashMap<ProjectionAnnotation, Position> additions =
            ctx.getMap();
        LinkedHashMap<ProjectionAnnotation, Position> deletions =
            ctx.getOldMap();

        ctx.getModel().modifyAnnotations(
            deletions.keySet().toArray(new Annotation[deletions.keySet().size()]),
            additions, null);

        // The map just applied becomes the deletion set for the next update.
        ctx.setOldMap(additions);
    }

    /**
     * Registers itself on the viewer when created; dispose clears the viewer so a second dispose
     * does not remove it again.
     */
    private final class ProjectionListener implements IProjectionListener {

        private ProjectionViewer viewer;

        public ProjectionListener(ProjectionViewer viewer) {
            Assert.isLegal(viewer != null);

            this.viewer = viewer;
            this.viewer.addProjectionListener(this);
        }

        public void dispose() {
            if (viewer != null) {
                viewer.removeProjectionListener(this);
                viewer = null;
            }
        }

        @Override
        public void projectionEnabled() {
            handleProjectionEnabled();
        }

        @Override
        public void projectionDisabled() {
            handleProjectionDisabled();
        }
    }

    /**
     * Inner class so it can reach the provider's contexts and update.
     */
    private class ImpexChangeListener implements IResourceChangeListener {
        @Override
        public void resourceChanged(IResourceChangeEvent event) {
            if (event == null || event.getDelta() == null) {
                return;
            }

            IResourceDelta delta = event.getDelta();
            ImpexDeltaVisitor visitor = new ImpexDeltaVisitor();

            try {
                delta.accept(visitor);
            } catch (Exception exc) {
                if (Activator.DEBUG_IMPEX_EDITOR) {
                    LOG.error("Could not visit delta resources in ImpexChangeListener.");
                }
            }

            for (IResource resource : visitor.getChangedResources()) {
                // Every changed impex file in the event is looked up.
                FoldingStructureComputationContext context =
                    contexts.get(resource.getName());

                if (context != null) {
                    update(context);
                }
            }
        }
    }

    /**
     * Collects .impex files whose content changed; added or removed files are ignored.
     */
    private static class ImpexDeltaVisitor implements IResourceDeltaVisitor {
        private final List<IResource> changedResources = new ArrayList<>();

        @Override
        public boolean visit(IResourceDelta delta) {
            // Returning true for skipped deltas still lets the walk reach files under changed
            // folders.
            if (delta.getKind() != IResourceDelta.CHANGED) {
                return true;
            }

            if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) {
                return true;
            }

            IResource resource = delta.getResource();

            if (resource.getType() == IResource.FILE
                && resource.getName().endsWith(IMPEX_SUFFIX)) {
                changedResources.add(resource);
            }

            return true;
        }

        public List<IResource> getChangedResources() {
            return changedResources;
        }
    }
}
