/*
 * Builds an SWT combo box whose content-assist proposals come from the same strings shown in its
 * drop-down. The constructor creates the combo, a proposal provider and a content adapter, then
 * attaches a ContentProposalAdapter to them. setItems updates the combo and the provider together,
 * so typed text is always matched against the current items.
 */
package com.epam.yplugin.combo;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ComboField
{
	private static final boolean enabled = true;
	/**
	 * Accepting a proposal replaces the whole combo text instead of inserting it at the cursor.
	 */
	private static final int ACCEPTANCE_STYLE = ContentProposalAdapter.PROPOSAL_REPLACE;
	private ComboProposalProvider proposalProvider;
	private ComboContentAdapter contentAdapter;
	private Combo combo;

	public ComboField(Composite parent, int style, String[] strings)
	{
		// createCombo must run first, because addContentProposal reads the combo, provider and
		// content adapter that it assigns.
		createCombo(parent, style, strings);
		addContentProposal();
	}

	private void addContentProposal()
	{
		if (enabled)
		{
			ContentProposalAdapter adapter = new ContentProposalAdapter(combo, contentAdapter, proposalProvider, null, null);
			// Keystrokes still reach the combo while the proposal popup is open.
			adapter.setPropagateKeys(true);
			adapter.setProposalAcceptanceStyle(ACCEPTANCE_STYLE);
		}
	}

	private void createCombo(Composite parent, int style, String[] strings)
	{
		combo = new Combo(parent, style);
		combo.setItems(strings);
		proposalProvider = new ComboProposalProvider(strings);
		contentAdapter = new ComboContentAdapter();
	}

	public void setItems(String[] strings)
	{
		combo.setItems(strings);
		proposalProvider.setItems(strings);
	}

	public void addModifyListener(ModifyListener modifyListener)
	{
		if (getCombo() != null)
		{
			getCombo().addModifyListener(modifyListener);
		}
	}

	public void setLayoutData(Object layoutData)
	{
		if (getCombo() != null)
		{
			getCombo().setLayoutData(layoutData);
		}
	}

	public Combo getCombo()
	{
		return combo;
	}
}
