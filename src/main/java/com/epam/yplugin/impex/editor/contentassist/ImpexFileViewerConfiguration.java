/*
 * Source viewer configuration for the Impex editor. It sets up content assist with
 * ImpexCompletionProcessor on the default content type and a single hyperlink detector. Syntax
 * coloring uses a rule-based scanner for default text and one flat color for the __impex_comment
 * content type. MacroHover is used for every content type.
 */
package com.epam.yplugin.impex.editor.contentassist;

import com.epam.yplugin.hyperlink.detector.ImpexEditorHyperlinkDetector;
import com.epam.yplugin.impex.editor.contentassist.proposal.ImpexCompletionProcessor;
import com.epam.yplugin.impex.editor.hover.MacroHover;
import com.epam.yplugin.impex.editor.syntax.text.ColorManager;
import com.epam.yplugin.impex.editor.syntax.text.ImpexBufferedRuleBasedScanner;
import com.epam.yplugin.impex.editor.syntax.text.NonRuleBasedDamagerRepairer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * Describes editing mode configuration of the editor.
 * 
 *
 */
public class ImpexFileViewerConfiguration extends TextSourceViewerConfiguration {
	
	/**
	 * Stays null when the one-argument constructor is used, and is then passed as null to the
	 * completion processor.
	 */
	private ImpexFileEditor textEditor;

	public ImpexFileViewerConfiguration(IPreferenceStore preferenceStore, ImpexFileEditor textEditor) {
		super(preferenceStore);
		// A null editor fails here with an assertion error instead of later inside content assist.
		Assert.isNotNull(textEditor);
		this.textEditor = textEditor;
	}

	public ImpexFileViewerConfiguration(IPreferenceStore preferenceStore) {
		super(preferenceStore);
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();

		// Using the viewer's configured partitioning makes the content-type lookup match the
		// document partitions.
		assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		// The processor receives the editor, the assistant and the content type it serves.
		ImpexCompletionProcessor impexProcessor = new ImpexCompletionProcessor(this.textEditor, assistant, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContentAssistProcessor(impexProcessor, IDocument.DEFAULT_CONTENT_TYPE);

		assistant.enableAutoActivation(true);
		// Proposals pop up 500 milliseconds after an auto-activation trigger is typed.
		assistant.setAutoActivationDelay(500);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		assistant.enableColoredLabels(true);

		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		// Additional information for proposals is shown in a resizable DefaultInformationControl.
		assistant.setInformationControlCreator(new IInformationControlCreator() {

			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, true);
			}
		});
		return assistant;
	}
	
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		// Only this detector is returned, so the superclass's detectors are not used.
		IHyperlinkDetector[] detectors = { new ImpexEditorHyperlinkDetector() };
		return detectors;
	}
	
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		
		// One DefaultDamagerRepairer serves both roles: changed regions are rescanned with the
		// Impex token scanner.
		DefaultDamagerRepairer dr= new DefaultDamagerRepairer(getTokenScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		
		// Comment regions get a single text attribute, the IMPEX_COMMENTS preference color, with
		// no token scanning.
		NonRuleBasedDamagerRepairer noRuleDemagerRepairer = 
				new NonRuleBasedDamagerRepairer(
						new TextAttribute(getColorFromManager(
								"IMPEX_COMMENTS")));
		reconciler.setDamager(noRuleDemagerRepairer, "__impex_comment");
		reconciler.setRepairer(noRuleDemagerRepairer, "__impex_comment");
		
		return reconciler;
	}
	
	private Color getColorFromManager(String colorName){
		// Reads the RGB stored under colorName and turns it into a Color through a newly created
		// ColorManager; PreferenceConverter yields black when the key has no value.
		return new ColorManager().getColor(PreferenceConverter.getColor(fPreferenceStore, colorName));
	}

	private ITokenScanner getTokenScanner() {
		// Each call builds a new scanner with its own ColorManager.
		return new ImpexBufferedRuleBasedScanner(new ColorManager());
	}
	
	public ITextHover getTextHover(final ISourceViewer sv, String contentType) {
		// The same kind of hover is returned for every content type.
		return new MacroHover();
	}
}
