/*
 * Offers the keywords in ImpexEditorKeywordsConstants.IMPEX_COMMANDS_KEYWORDS as completions, but
 * only when the context's scope is HEADER_MODE; any other scope gets an empty list. With no prefix
 * it lists every keyword alphabetically. Otherwise it ranks matches in tiers and drops duplicates
 * while keeping that order. The session hooks, context information and error message do nothing or
 * return null.
 */
package com.epam.yplugin.impex.editor.contentassist.computer;

import com.epam.yplugin.constants.ImpexEditorKeywordsConstants;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposal;
import com.epam.yplugin.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 * Implementation of the {@link IImpexCompletionProposalComputer} for the HeaderMode
 */
public class ImpexHeaderModeCompletionProposalComputer implements IImpexCompletionProposalComputer {
	@Override
	public void sessionStarted() {
			//no implementation.
	}

	@Override
	public List<ICompletionProposal> computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
		List<ICompletionProposal> list = new ArrayList<>();
		if (ContentAssistInvocationContext.Scope.HEADER_MODE == context.getScope()) {
			for (String proposal : internalComputeCompletionProposals(context)) {
				// Each proposal gets the context's start position and prefix, the bounds of the
				// identifier already typed.
				list.add(new CompletionProposal(proposal,
						context.getStartPosition(), context.getPrefix()));
			}
			return list;
		}
		return list;
	}

	@Override
	public List<IContextInformation> computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor) {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void sessionEnded() {
		//no implementation.
	}

	private Set<String> internalComputeCompletionProposals(
			ContentAssistInvocationContext context) {
		String prefix = context.getPrefix().toLowerCase();
		if (prefix.isEmpty()) {
			return new TreeSet<>(ImpexEditorKeywordsConstants.IMPEX_COMMANDS_KEYWORDS);
		}
		// The set drops duplicates and keeps the prioritized order of the matching proposals.
		return getMatchingProposals(prefix).stream().collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Puts each command into at most one tier: camel-case match, then case-insensitive
	 * starts-with, then contains. Collections.sort runs after the first two tiers are joined, so
	 * they merge into one alphabetical block, and only the contains matches follow it. Example:
	 * for prefix "up", a command beginning with "UP" sorts inside the first block, while one with
	 * "up" only in the middle lands after it.
	 */
	private List<String> getMatchingProposals(String prefix) {
		List<String> result = new LinkedList<>();
		Set<String> firstPriority = new TreeSet<>();
		Set<String> secondaryPriority = new TreeSet<>();
		for (String command : ImpexEditorKeywordsConstants.IMPEX_COMMANDS_KEYWORDS) {
			if (SearchUtil.matchesWithCamelCase(command, prefix)) {
				result.add(command);
			} else if (command.toLowerCase().startsWith(prefix.toLowerCase())) {
				firstPriority.add(command);
			} else if (command.toLowerCase().contains(prefix.toLowerCase())) {
				secondaryPriority.add(command);
			}
		}
		result.addAll(firstPriority);
		Collections.sort(result);
		result.addAll(secondaryPriority);
		return result;
	}
}
