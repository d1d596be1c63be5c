/*
 * Supplies completion proposals by asking each included proposal category from the registry for
 * proposals, for the partition fixed at construction. Each computeCompletionProposals call first
 * resets the error message and result count, then builds a fresh invocation context for the
 * offset. It then walks the categories in list order, adding their proposals and keeping the first
 * non-null category error message. getErrorMessage reports on that last call afterwards. No
 * context information is offered and no character triggers auto-activation, so proposals appear
 * only when content assist is invoked explicitly.
 */
package com.epam.yplugin.impex.editor.contentassist.proposal;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.ImpexTextMessages;
import com.epam.yplugin.impex.editor.contentassist.ImpexUIMessages;
import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class ContentAssistProcessor implements IContentAssistProcessor {
    private static final SimpleLog LOG = new SimpleLog(ContentAssistProcessor.class.getName());

    /**
     * Taken once from the registry when the processor is built; every later computation iterates
     * this same list.
     */
    private final List<CompletionProposalCategory> proposalCategories;

    private String partition;

    /**
     * Proposal count of the last computation, reset to 0 at its start; getErrorMessage reads it to
     * decide whether to report "no completions".
     */
    private int numberOfComputedResults = 0;

    /**
     * First non-null error message any included category gave during the last computation, or null
     * when none did.
     */
    private String errorMessage;

    public ContentAssistProcessor(ContentAssistant contentAssistant, String partition) {
        Assert.isNotNull(contentAssistant);
        Assert.isNotNull(partition);

        this.partition = partition;

        this.proposalCategories = CompletionProposalComputerRegistry.getDefault().getProposalCategories();
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
        // Timestamps are taken only with the debug flag on; otherwise they stay 0 and are never
        // read.
        long start = Activator.DEBUG_IMPEX_EDITOR ? System.currentTimeMillis() : 0;

        // Must run first so an error or count from the previous invocation cannot leak into
        // getErrorMessage for this one.
        clearState();
        IProgressMonitor monitor = this.createProgressMonitor();
        // One work unit per category plus one spare, e.g. 3 categories give 4 units; each included
        // category consumes one unit through its SubProgressMonitor.
        monitor.beginTask(ImpexTextMessages.ContentAssistProcessor_computing_proposals, proposalCategories.size() + 1);

        ContentAssistInvocationContext context = createContext(viewer, documentOffset);

        long setupFinished = Activator.DEBUG_IMPEX_EDITOR ? System.currentTimeMillis() : 0;
        monitor.subTask(ImpexTextMessages.ContentAssistProcessor_collecting_proposals);

        List<ICompletionProposal> proposals = collectProposals(monitor, context);

        long collectFinished = Activator.DEBUG_IMPEX_EDITOR ? System.currentTimeMillis() : 0;

        monitor.subTask(ImpexTextMessages.ContentAssistProcessor_sorting_proposals);

        // Stored for getErrorMessage; e.g. 0 here with no category error makes it return the "no
        // completions" text.
        numberOfComputedResults = proposals.size();

        long sortFinished = Activator.DEBUG_IMPEX_EDITOR ? System.currentTimeMillis() : 0;

        ICompletionProposal[] result = proposals.toArray(new ICompletionProposal[numberOfComputedResults]);

        monitor.done();

        if (Activator.DEBUG_IMPEX_EDITOR) {
            String statistics = "Code Assist Stats ("
                + numberOfComputedResults
                + " proposals)"
                + "\nCode Assist (setup) ms:\t"
                + (setupFinished - start)
                + "\nCode Assist (collect) ms:\t"
                + (collectFinished - setupFinished)
                + "\nCode Assist (sort) ms:\t"
                + (sortFinished - collectFinished);
            LOG.error(statistics);
        }

        return result;
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // Null means this processor offers no context information.
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // An empty array means no typed character opens the proposal popup automatically.
        return new char[0];
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return new char[0];
    }

    @Override
    public String getErrorMessage() {
        // A category error always wins; otherwise null when at least one proposal was found, else
        // the "no completions" message.
        return errorMessage != null ?
            errorMessage :
            (numberOfComputedResults > 0 ? null : ImpexUIMessages.ImpexEditor_codeassist_noCompletions);
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    private IProgressMonitor createProgressMonitor() {
        return new NullProgressMonitor();
    }

    private void clearState() {
        this.errorMessage = null;
        this.numberOfComputedResults = 0;
    }

    private List<ICompletionProposal> collectProposals(
        IProgressMonitor monitor,
        ContentAssistInvocationContext context
    ) {
        List<ICompletionProposal> proposals = new ArrayList<>();

        // Categories are asked in list order, so when two report errors only the earlier one's
        // message survives.
        for (CompletionProposalCategory category : proposalCategories) {
            // Excluded categories are skipped entirely and consume no monitor work.
            if (category.isIncluded()) {
                proposals.addAll(category.computeCompletionProposals(context, partition,
                    new SubProgressMonitor(monitor, 1)));

                if (errorMessage == null) {
                    errorMessage = category.getErrorMessage();
                }
            }
        }

        return proposals;
    }
    /**
     * A new context is built per invocation, so no offset or viewer state carries over between
     * calls.
     */
    private ContentAssistInvocationContext createContext(ITextViewer viewer, int offset) {
        return new ContentAssistInvocationContext(viewer, offset);
    }
}
