package com.epam.yplugin.impex.editor.contentassist.computer;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 * Completion computer interface.
 */
public interface IImpexCompletionProposalComputer {

	/**
	 * Notifies this lister that the content assist session starts.
	 */
	void sessionStarted();

	/**
	 * Computes completion proposals valid for a certain position of the text
	 * editor. The returned list must not contain duplicate entries. Returns
	 * <code>null</code> or an empty list if no proposals can be computed. The
	 * passed progress monitor is used to report progress and is checked for
	 * cancellation. The monitor must not be <code>null</code>.
	 *
	 * @param context
	 *            the invocation context
	 * @param monitor
	 *            the progress monitor
	 *
	 * @return a list of completion proposals or <code>null</code> or an empty
	 *         list if no proposals can be computed
	 */
	List<ICompletionProposal> computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor);

	/**
	 * Computes context information valid for a certain position of the text
	 * editor. The returned list must not contain duplicate entries. Returns
	 * <code>null</code> or an empty list if no context information can be
	 * computed. The passed progress monitor is used to report progress and is
	 * checked for cancellation. The monitor must not be <code>null</code>.
	 *
	 * @param context
	 *            the invocation context
	 * @param monitor
	 *            the progress monitor
	 *
	 * @return a list of {@link IContextInformation} objects or
	 *         <code>null</code> or an empty list if no context information can
	 *         be computed
	 */
	List<IContextInformation> computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor);

	/**
	 * Returns an error message if the last call to
	 * {@link #computeCompletionProposals(ContentAssistInvocationContext, IProgressMonitor)}
	 * or
	 * {@link #computeContextInformation(ContentAssistInvocationContext, IProgressMonitor)}
	 * returned <code>null</code> or an empty list, or <code>null</code> if there
	 * was no error.
	 *
	 * @return an error message describing the reason for not returning any
	 *         completions, or <code>null</code> in case there was no error
	 */
	String getErrorMessage();

	/**
	 * Notifies this lister that the content assist session ends.
	 */
	void sessionEnded();

}
