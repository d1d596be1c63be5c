package com.epam.yplugin.impex.editor.contentassist.proposals;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for computing code completion.
 */
public interface ImpexCompletionComputer {

	/**
	 * The method starts the session of the contextual completion.
	 */
	void sessionStarted();

	/**
	 * The method stops the session of the contextual completion.
	 */
	void sessionEnded();

	/**
	 * The method make a list of proposals for completion 
	 * @param context of the work
	 * @param monitor of the asynchronous task
	 * @return List of impex completion proposals
	 */
	List computeProposals(CompletionContext context, IProgressMonitor monitor);

	/**
	 * The method that create the data for the content assist
	 * @param context of the work
	 * @param monitor of the asynchronous task
	 * @return List of context information items to show to a user
	 */
	List computeContextInformation(CompletionContext context, IProgressMonitor monitor);

	/**
	 * Returns a message describing some error that might have occurred while computing
	 * code completion.
	 * @return the error message, or <code>null</code> if there is none
	 */
	String getErrorMessage();

}
