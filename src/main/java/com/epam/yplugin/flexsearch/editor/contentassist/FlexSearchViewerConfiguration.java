/*
 * Supplies the query viewer's editing services. These are a content assistant routed to
 * FlexSearchContentAssistProcessor for the default content type, syntax colouring through a
 * presentation reconciler fed by FlexSearchRuleBasedScanner, and an undo manager. Every getter
 * builds new objects, so each call to getContentAssistant yields a separate assistant with its own
 * processor and strategies.
 */
package com.epam.yplugin.flexsearch.editor.contentassist;

import com.epam.yplugin.flexsearch.editor.syntax.FlexSearchRuleBasedScanner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class FlexSearchViewerConfiguration extends TextSourceViewerConfiguration {

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant contentAssistant = new ContentAssistant();
        // Uses the partitioning this configuration reports, so the processor registered below for
        // the default content type is found when the assistant asks for the content type at the
        // cursor.
        contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        IInformationControlCreator creator = getInformationControlCreator(sourceViewer);

        contentAssistant.setInformationControlCreator(creator);
        contentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        contentAssistant.setContentAssistProcessor(getContentAssistProcessor(),
                IDocument.DEFAULT_CONTENT_TYPE);
        contentAssistant.enableAutoActivation(true);
        contentAssistant.enableAutoInsert(true);
        contentAssistant.enableColoredLabels(true);

        return contentAssistant;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(
            ISourceViewer aSourceViewer) {

        PresentationReconciler reconciler = new PresentationReconciler();
        // One DefaultDamagerRepairer serves as both damager and repairer, so the same scanner
        // re-tokenizes and re-colours each changed region.
        DefaultDamagerRepairer dr = createDemagerRepairer();
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    public IUndoManager getUndoManager(ISourceViewer aSourceViewer) {
        // Keeps up to 100 undoable changes.
        return new TextViewerUndoManager(100);
    }

    private DefaultDamagerRepairer createDemagerRepairer() {
        return new DefaultDamagerRepairer(getTokenScanner());
    }

    private FlexSearchContentAssistProcessor getContentAssistProcessor() {
        return new FlexSearchContentAssistProcessor();
    }

    private ITokenScanner getTokenScanner() {
        return new FlexSearchRuleBasedScanner();
    }

}
