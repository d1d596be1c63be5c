package com.epam.yplugin.impex.editor.contentassist.proposals;

import com.epam.yplugin.constants.ImpexKeywords;
import com.epam.yplugin.core.PatternMatcher;
import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext.Scope;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class where various computations are introduced
 * for the completion to suit the needs of the user
 * according to the state of the contend assist.
 */
public class HeaderCompletionComputer implements ImpexCompletionComputer {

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
		// Other modes yield an empty list, leaving them to the other computers.
		if (Scope.HEADER_MODE == context.getMode()) {
			Set<String> candidateNames = getCandidates(context);
			for (String s:candidateNames) {
				result.add(new CompletionProposal(s, context.getPrefixStart(), context.getPrefix()));
			}
		}
		return result;
	}

	@Override
	public List computeContextInformation(CompletionContext context, IProgressMonitor monitor) {
		// there is no contextual information for the user
		return null;
	}

	private Set getCandidates(CompletionContext context) {
		String prefix = context.getPrefix().toLowerCase();
		if (prefix.isEmpty()) {
			// With no prefix, every operation is offered in sorted order.
			return new TreeSet(ImpexKeywords.impexOperations);
		}
		// Duplicates are dropped; the returned set keeps the order of the matched candidates.
		return (Set) matchCandidates(prefix).stream().collect(Collectors.toCollection(LinkedHashSet::new));
	}
	
	/*
	 * Returns the matched candidates for code completion in
	 * the following order: wildcard pattern, first character, contains.
	 */
	private List matchCandidates(String prefix) {
		List matchedPattern = new LinkedList();
		Set matchedPrefix = new TreeSet();
		Set matchedContains = new TreeSet();
		for (String candidate:(List<String>) ImpexKeywords.impexOperations) {
			if (PatternMatcher.matchesPattern(candidate, prefix)) {
				matchedPattern.add(candidate);
			} else if (candidate.toLowerCase().startsWith(prefix.toLowerCase())) {
				matchedPrefix.add(candidate);
			} else if (candidate.toLowerCase().contains(prefix.toLowerCase())) {
				matchedContains.add(candidate);
			}
		}
		matchedPattern.addAll(matchedPrefix);
		// Sorting covers pattern and prefix matches together; contains matches are appended
		// afterwards so they stay last.
		Collections.sort(matchedPattern);
		matchedPattern.addAll(matchedContains);
		return matchedPattern;
	}
}
