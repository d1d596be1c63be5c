package com.epam.yplugin.impex.editor.syntax.text;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;

/**
 * A presentation damager and repairer that does not care about the syntax of
 * characters. It creates no presentation and returns null as the damage
 * region.
 */
public class NonRuleBasedDamagerRepairer
		implements IPresentationDamager, IPresentationRepairer {

	public NonRuleBasedDamagerRepairer(final TextAttribute attribute) {
	}

	@Override
	public IRegion getDamageRegion(final ITypedRegion partition,
			final DocumentEvent e, final boolean documentPartitioningChanged) {
		// A null damage region means edits in these partitions never trigger a repair.
		return null;
	}

	/**
	 * No style ranges are added, so text here keeps the viewer's default presentation.
	 */
	@Override
	public void createPresentation(final TextPresentation presentation,
			final ITypedRegion damage) {
	}

	/**
	 * No document state is kept, so there is nothing to update.
	 */
	@Override
	public void setDocument(final IDocument document) {
	}

}
