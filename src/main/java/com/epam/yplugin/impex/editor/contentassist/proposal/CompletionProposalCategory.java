package com.epam.yplugin.impex.editor.contentassist.proposal;

import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext;
import com.epam.yplugin.impex.editor.contentassist.computer.IImpexCompletionProposalComputer;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * One kind of ImpEx proposals: a computer with the id and name under which it can be switched
 * off on the code assist preference page.
 */
public class CompletionProposalCategory {

	private final String id;
	private final String name;
	private final IImpexCompletionProposalComputer computer;
	private boolean included = true;
	private String errorMessage;

	CompletionProposalCategory(String id, String name, IImpexCompletionProposalComputer computer) {
		this.id = id;
		this.name = name;
		this.computer = computer;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Every category can be switched off.
	 */
	public boolean isConfigurable() {
		return true;
	}

	public boolean isIncluded() {
		return included;
	}

	public void setIncluded(boolean included) {
		this.included = included;
	}

	public List<ICompletionProposal> computeCompletionProposals(ContentAssistInvocationContext context,
			String partition, IProgressMonitor monitor) {
		List<ICompletionProposal> proposals = computer.computeCompletionProposals(context, monitor);
		errorMessage = computer.getErrorMessage();
		return proposals == null ? Collections.<ICompletionProposal>emptyList() : proposals;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
