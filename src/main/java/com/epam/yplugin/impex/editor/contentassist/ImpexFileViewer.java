package com.epam.yplugin.impex.editor.contentassist;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * A source viewer realization which interacts with folding reconciler requesting
 * actuall folding structure upon every text manipulation.
 * 
 *
 */
public class ImpexFileViewer extends ProjectionViewer {
	
	private IPreferenceStore preferenceStore;

	public ImpexFileViewer(Composite parent, IVerticalRuler verticalRuler,
			IOverviewRuler overviewRuler, boolean showAnnotationsOverview,
			int styles, IPreferenceStore preferenceStore) {
		super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
		this.preferenceStore = preferenceStore;
	}

	public void doOperation(int operation) {
		super.doOperation(operation);
	}

	public void setPreferenceStore(IPreferenceStore preferenceStore) {
		this.preferenceStore = preferenceStore;
	}

    /**
     * Projection is switched on before any document is shown, so folding applies from the first
     * document.
     */
    protected void setVisibleDocument(IDocument document) {
        
        // Captured before enableProjection, so a changed visible document shows that projection
        // has already set it.
        IDocument oldDocument= getVisibleDocument();
        
        enableProjection();
        
        IDocument curDoc = getVisibleDocument();

        if (curDoc != null && curDoc != oldDocument) {
            // Projection.setDocument was called as a result of enableProjection above.
            // Since it has already called super.setVisibleDocument, there's nothing we
            // need to do.
        } else {
            // enableProjection was called when projection was already enabled, so
            // Projection.setDocument was not called
            super.setVisibleDocument(document);
        }
        
    }
}
