/*
 * Implements both presentation interfaces with empty bodies, so it keeps no state, adds no styling
 * and reports no damage.
 */
package com.epam.yplugin.impex.editor.highlight;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;

/**
 * A presentation damager and repairer that does nothing.
 * 
 */
public class PresentationDamagerRepairer implements IPresentationDamager, IPresentationRepairer {
	/**
	 * The attribute argument is accepted but not stored.
	 */
	public PresentationDamagerRepairer(TextAttribute defaultTextAttribute) {
	}

	public void setDocument(IDocument document) {
	}

	/**
	 * Leaves the passed presentation unchanged and adds no style ranges.
	 */
	public void createPresentation(TextPresentation presentation,
			ITypedRegion region) {
	}

	/**
	 * Returning null reports no damaged region for any edit.
	 */
	public IRegion getDamageRegion(ITypedRegion partition,
			DocumentEvent event, boolean documentPartitioningChanged) {
		return null;
	}
}
