/*
 * Wraps a JFace SourceViewer and, only in the five-argument constructor, attaches a content
 * assistant built by FlexSearchViewerConfiguration with prefix completion, auto insert, colored
 * labels and auto activation switched on. A viewer made with the three-argument constructor gets
 * no assistant, so getAssistant returns null for it.
 */
package com.epam.yplugin.flexsearch.editor;

import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchViewerConfiguration;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.widgets.Composite;

public class FlexSearchSourceViewer extends SourceViewer {

    private ContentAssistant assistant;

    public FlexSearchSourceViewer(Composite parent, IVerticalRuler ruler,
            int styles) {
        super(parent, ruler, styles);
    }

    public FlexSearchSourceViewer(Composite aParent,
            VerticalRuler aVerticalRuler, IOverviewRuler aOverviewRuler,
            boolean aShowsAnnotationOverview, int aStyles) {
        super(aParent, aVerticalRuler, aOverviewRuler, aShowsAnnotationOverview, aStyles);
        initAssistant();
    }

    private void initAssistant() {
        // The cast holds because FlexSearchViewerConfiguration.getContentAssistant creates a
        // ContentAssistant. The options are set before install so they are already in place when
        // the assistant hooks into this viewer.
        assistant = (ContentAssistant) new FlexSearchViewerConfiguration().getContentAssistant(this);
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
