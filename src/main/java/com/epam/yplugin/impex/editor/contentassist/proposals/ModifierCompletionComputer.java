package com.epam.yplugin.impex.editor.contentassist.proposals;

import com.epam.yplugin.constants.ImpexKeywords;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposal;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The class for finding the list of candidates for the autocompletion
 * and the filter for the result.
 * The main part is reactions to the typing inside the modifier ([]).
 */
public class ModifierCompletionComputer implements ImpexCompletionComputer {

	@Override
	public void sessionStarted() {
		// nothing to be done
	}

	@Override
	public void sessionEnded() {
		// nothing to be done
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public List computeProposals(CompletionContext context, IProgressMonitor monitor) {
		List result = new ArrayList();
		// Only modifier positions produce proposals; other modes give an empty list for the other
		// computers.
		switch (context.getMode()) {
		case MODIFIER : {
			// Inside "[" the column modifiers apply; after "=" the value modes apply.
			List candidateNames = filterByPrefix(context, ImpexKeywords.columnModifiers);
			for (Object name:candidateNames) {
				result.add(new CompletionProposal((String)name, context.getPrefixStart(), context.getPrefix()));
			}
		}
		break;
		case MODIFIER_VALUE : {
		    List candidateNames = filterByPrefix(context, ImpexKeywords.valueModes);
		    for (Object name:candidateNames) {
		        result.add(new CompletionProposal((String)name, context.getPrefixStart(), context.getPrefix()));
		    }
		}
		break;
		default: {
		}
		}
		return result;
	}

	@Override
	public List computeContextInformation(CompletionContext context, IProgressMonitor monitor) {
		// there is no contextual information for the user
		return null;
	}

	/*
	 * Returns the matched candidates for code completion depending on
	 * the state of the document core in description.
	 */
	private List filterByPrefix(CompletionContext context, List checkArea) {
		List result = new ArrayList();
		Set matched = new TreeSet();
		Set matchedContains = new TreeSet();
		String prefix = context.getPrefix();
		// Case-insensitive prefix matches come first, then matches containing the prefix; each
		// group is sorted by natural String order.
		if (!prefix.isEmpty()) {
		    for (Object name : checkArea) {
		        if (StringUtils.startsWithIgnoreCase((String)name, prefix)) {
		            matched.add(name);
		        } else if (StringUtils.containsIgnoreCase((String)name, prefix)) {
		            matchedContains.add(name);
		        }
		    }
		    result.addAll(matched);
		    result.addAll(matchedContains);
		} else {
		    // An empty prefix offers the whole list, sorted and without duplicates.
		    result.addAll(new TreeSet(checkArea));
		}
		return result;
	}
}
