/*
 * Supplies content-assist proposals for ComboProposalField, keeping only those stored strings that
 * SearchUtil camel-case-matches against the typed text.
 */
package com.epam.yplugin.generation.wizards.components;

import com.epam.yplugin.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class ComboProposalProvider implements IContentProposalProvider {

	private String[] proposals;

	public ComboProposalProvider(String[] proposals) {
		this.proposals = proposals;
	}

	public void setProposals(String[] proposals) {
		this.proposals = proposals;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		// Sorts the stored array in place, so matches come back in alphabetical order; the cursor
		// position is not used.
		Arrays.sort(proposals);
		List<ContentProposal> result = new ArrayList<>();
		for (String proposal : proposals) {
			if (SearchUtil.matchesWithCamelCase(proposal, contents)) {
				result.add(new ContentProposal(proposal));
			}
		}
		return result.toArray(new IContentProposal[result.size()]);
	}
}
