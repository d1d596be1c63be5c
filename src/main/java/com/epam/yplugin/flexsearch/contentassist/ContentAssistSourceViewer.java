/*
 * A SourceViewer that sets up content assist from FlexSourceViewerConfiguration, with prefix
 * completion, auto insert, colored labels and auto activation switched on. Only the five-argument
 * constructor installs the assistant; after the three-argument one, getAssistant returns null.
 */
package com.epam.yplugin.flexsearch.contentassist;

import com.epam.yplugin.flexsearch.contentassist2.FlexSourceViewerConfiguration;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.widgets.Composite;

public class ContentAssistSourceViewer extends SourceViewer {

    private ContentAssistant assistant;

    public ContentAssistSourceViewer(final Composite parent, final IVerticalRuler ruler, final int styles) {
        super(parent, ruler, styles);
    }

    public ContentAssistSourceViewer(final Composite parent, final VerticalRuler ruler,
                                     final IOverviewRuler overviewRuler, final boolean showAnnotationsOverview,
                                     final int styles) {
        super(parent, ruler, overviewRuler, showAnnotationsOverview, styles);
        installAssistant();
    }

    private void installAssistant() {
        // The cast expects the configuration to return a ContentAssistant. install then binds it
        // to this viewer, which is why it runs only after the superclass constructor has built the
        // viewer.
        assistant = (ContentAssistant) new FlexSourceViewerConfiguration().getContentAssistant(this);
        assistant.enablePrefixCompletion(true);
        assistant.enableAutoInsert(true);
        assistant.enableColoredLabels(true);
        assistant.enableAutoActivation(true);
        assistant.install(this);
    }

    public ContentAssistant getAssistant() {
        return assistant;
    }
}
