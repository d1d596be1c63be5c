/*
 * Wraps an SWT combo with JFace content assist, so typing in it pops up filtered suggestions from
 * a ComboProposalProvider. The combo's items and the provider are given the same proposal array,
 * and setProposals replaces both together so the drop-down list and the popup stay in step.
 */
package com.epam.yplugin.generation.wizards.components;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ComboProposalField {

	private static final boolean DEFAULT_PROPAGATE_KEYS = true;
	private static final int DEFAULT_PROPOSAL_STYLE = ContentProposalAdapter.PROPOSAL_REPLACE;

	private ComboProposalProvider provider;
	private ComboContentAdapter controlAdapter;
	private Combo combo;

	public ComboProposalField(Composite parent, int style, String[] proposals) {
		// The combo, provider and content adapter must exist before applyProposalAdapter wires
		// them together.
		initProperties(parent, style, proposals);
		applyProposalAdapter();
	}

	private void applyProposalAdapter() {
		// With a null key stroke and null activation characters, typing any alphanumeric character
		// opens the proposal popup.
		ContentProposalAdapter adapter = new ContentProposalAdapter(combo, controlAdapter, provider, null, null);
		adapter.setPropagateKeys(DEFAULT_PROPAGATE_KEYS);
		// PROPOSAL_REPLACE makes an accepted proposal replace the whole combo text instead of
		// being inserted at the cursor.
		adapter.setProposalAcceptanceStyle(DEFAULT_PROPOSAL_STYLE);
	}

	private void initProperties(Composite parent, int style, String[] proposals) {
		combo = new Combo(parent, style);
		combo.setItems(proposals);
		provider = new ComboProposalProvider(proposals);
		controlAdapter = new ComboContentAdapter();
	}

	public void setProposals(String[] proposals) {
		combo.setItems(proposals);
		provider.setProposals(proposals);
	}

	public void addModifyListener(ModifyListener listener) {
		if (getCombo() != null) {
			getCombo().addModifyListener(listener);
		}
	}

	public void setLayoutData(Object layoutData) {
		if (getCombo() != null) {
			getCombo().setLayoutData(layoutData);
		}
	}

	public Combo getCombo() {
		return combo;
	}
}
