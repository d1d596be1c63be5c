/*
 * Sets up the query editor's source viewer: content assist through a new
 * FlexContentAssistProcessor, coloring through a damager/repairer driven by QueryScanner, and an
 * undo history of fixed size. Both the processor and the damager/repairer are registered only for
 * the default content type, so text in any other partition gets neither.
 */
package com.epam.yplugin.flexsearch.contentassist2;

import com.epam.yplugin.flexsearch.highlight.QueryScanner;

import org.eclipse.jface.text.IDocument;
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

public class FlexSourceViewerConfiguration extends TextSourceViewerConfiguration {
	
    @Override
    public IContentAssistant getContentAssistant(final ISourceViewer sourceViewer) {
        // Auto insert lets a lone proposal go in without a popup, and colored labels let the bold
        // styled strings from FlexCompletionProposal show in the list.
        final ContentAssistant assistant = new ContentAssistant();
        assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
        assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        assistant.setContentAssistProcessor(createContentAssistProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
        assistant.enableAutoActivation(true);
        assistant.enableAutoInsert(true);
        assistant.enableColoredLabels(true);
        return assistant;
    }
	
    @Override
    public IPresentationReconciler getPresentationReconciler(final ISourceViewer sourceViewer) {
        final PresentationReconciler reconciler = new PresentationReconciler();
        // One instance serves as both damager and repairer, and each call creates a new scanner.
        final DefaultDamagerRepairer ddr = createDamagerRepairer();
        reconciler.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    @Override
	public IUndoManager getUndoManager(final ISourceViewer sourceViewer) {
		// Undo history is capped at 100 edits.
		return new TextViewerUndoManager(100);
	}

	private DefaultDamagerRepairer createDamagerRepairer() {
		return new DefaultDamagerRepairer(createTokenScanner());
	}

	private FlexContentAssistProcessor createContentAssistProcessor() {
		// Each call builds a new processor, which registers its providers and patterns again.
		return new FlexContentAssistProcessor();
	}
	
	private ITokenScanner createTokenScanner() {
		return new QueryScanner();
	}
}
