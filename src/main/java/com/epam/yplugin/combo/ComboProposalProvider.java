/*
 * Supplies content-assist proposals for a combo. On each request it sorts the stored items and
 * returns, in sorted order, every item that PatternMatcher accepts for the typed text, each
 * wrapped in a ContentProposal.
 */
package com.epam.yplugin.combo;

import com.epam.yplugin.core.PatternMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class ComboProposalProvider implements IContentProposalProvider
{
	private String[] items;

	public ComboProposalProvider(String[] strings)
	{
		items = strings;
	}

	public void setItems(String[] strings)
	{
		items = strings;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position)
	{
		// The sort is done in place on the array the caller passed in, so that array's order
		// changes too.
		Arrays.sort(items);
		List<IContentProposal> proposals = new ArrayList<IContentProposal>();
		for (String item : items)
		{
			if (PatternMatcher.matchesPattern(item, contents))
			{
				proposals.add(new ContentProposal(item));
			}
		}
		return proposals.toArray(new IContentProposal[proposals.size()]);
	}
}
