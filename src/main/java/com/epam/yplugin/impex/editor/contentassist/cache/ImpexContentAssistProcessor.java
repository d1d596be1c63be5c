/*
 * Supplies completion proposals for ImpEx text by asking each included proposal category from the
 * registry for proposals at the caret offset and joining their results into one array.
 * computeCompletionProposals first clears per-call state, then builds an invocation context,
 * collects proposals and records their count. getErrorMessage reads that count and the first
 * provider error recorded during collection, so it reflects the most recent computation. No
 * context information or auto-activation characters are offered, and under the debug flag the
 * phase timings are logged.
 */
package com.epam.yplugin.impex.editor.contentassist.cache;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.ImpexTextMessages;
import com.epam.yplugin.impex.editor.contentassist.ImpexUIMessages;
import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalCategory;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalComputerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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

/**
 * Content assist processor for ImpEx file.
 */
public class ImpexContentAssistProcessor implements IContentAssistProcessor {

    private static final SimpleLog LOG = new SimpleLog(ImpexContentAssistProcessor.class.getName());
    private String partition;
    /** List of proposal providers. */
    private final List providers;
    /** Cached proposal count */
    private int proposalCount = 0;
    /** Error message to show when no code completions available. */
    private String errorMessage;

    /**
     * Constructs new instance of a Content assist processor for an ImpEx file.
     * 
     * @param assistant
     *            ContentAssistant instance
     * @param partition
     *            the document partition
     */
    public ImpexContentAssistProcessor(ContentAssistant assistant,
            String partition) {
        Assert.isNotNull(assistant);
        Assert.isNotNull(partition);
        this.partition = partition;
        // Categories are fetched once here and reused on every invocation; whether a category
        // actually runs is decided per call by its isIncluded check.
        providers = CompletionProposalComputerRegistry.getDefault().getProposalCategories();
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer,
     *      int)
     */
    public ICompletionProposal[] computeCompletionProposals(
            ITextViewer viewer, int documentOffset) {
        // Timestamps are only taken under the debug flag; otherwise they stay 0 and are never
        // read.
        long start = Activator.DEBUG_IMPEX_EDITOR ? System
                .currentTimeMillis() : 0;
        // Must run before collection: collectProposals only records a provider error while
        // errorMessage is null, so without this a message from an earlier call would stick.
        reset();
        IProgressMonitor monitor = createMonitor();
        // One work unit per category plus one spare, e.g. 3 categories give 4 units; since
        // createMonitor returns a NullProgressMonitor, nothing is displayed.
        monitor.beginTask(
                ImpexTextMessages.ContentAssistProcessor_computing_proposals,
                providers.size() + 1);
        ContentAssistInvocationContext ctx = createContext(viewer, documentOffset);
        long setup = Activator.DEBUG_IMPEX_EDITOR ? System
                .currentTimeMillis() : 0;
        monitor.subTask(ImpexTextMessages.ContentAssistProcessor_collecting_proposals);
        List props = collectProposals(monitor, ctx);
        long computing = Activator.DEBUG_IMPEX_EDITOR ? System
                .currentTimeMillis() : 0;
        monitor.subTask(ImpexTextMessages.ContentAssistProcessor_sorting_proposals);
        // Kept in a field so getErrorMessage, called later by the assistant, can tell whether
        // anything was found.
        proposalCount = props.size();
        long sort = Activator.DEBUG_IMPEX_EDITOR ? System.currentTimeMillis()
                : 0;
        // The array is sized to exactly proposalCount, so toArray fills it in place rather than
        // allocating a new one.
        ICompletionProposal[] proposals = (ICompletionProposal[]) props
                .toArray(new ICompletionProposal[proposalCount]);
        monitor.done();
        if (Activator.DEBUG_IMPEX_EDITOR) {
            // With 12 proposals, setup at 3 ms and collection at 40 ms, this yields a header "Code
            // Assist Stats (12 proposals)" followed by one tab-separated line per phase.
            String stats = new StringBuilder("Code Assist Stats (").append(
                        proposalCount).append(" proposals)").append(
                        "\nCode Assist (setup) ms:\t").append(setup - start)
                        .append("\nCode Assist (collect) ms:\t").append(
                            computing - setup).append(
                                "\nCode Assist (sort) ms:\t").append(
                                    sort - computing).toString();
            LOG.error(stats);
        }
        return proposals;
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer,
     *      int)
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer,
            int documentOffset) {
        // Returns an empty array: no context information is provided.
        return new IContextInformation[0];
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
        return new char[0];
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    public char[] getContextInformationAutoActivationCharacters() {
        return new char[0];
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    public String getErrorMessage() {
        // A provider error takes priority; otherwise null when at least one proposal exists, else
        // the generic no-completions text. For example, 0 proposals and no provider error gives
        // the no-completions message, while 5 proposals plus a provider error still return that
        // error.
        return errorMessage != null ? errorMessage
            : proposalCount > 0 ? null
                : ImpexUIMessages.ImpexEditor_codeassist_noCompletions;
    }

    /**
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    public IContextInformationValidator getContextInformationValidator() {
        // A null validator goes with computeContextInformation returning an empty array.
        return null;
    }

    /**
     * Creates progress monitor.
     * 
     * @return the progress monitor
     */
    private IProgressMonitor createMonitor() {
        return new NullProgressMonitor();
    }

    /**
     * Reset processor between invocations.
     */
    private void reset() {
        errorMessage = null;
        proposalCount = 0;
    }

    /**
     * Collect proposals from all enabled providers.
     * 
     * @param monitor
     *            progress monitor
     * @param ctx
     *            completion context
     * @return list of proposals in no particular order
     */
    private List collectProposals(IProgressMonitor monitor, ContentAssistInvocationContext ctx) {
        List proposals = new ArrayList();
        for (Iterator i = providers.iterator(); i.hasNext();) {
            CompletionProposalCategory provider = (CompletionProposalCategory) i.next();
            // Excluded categories are skipped entirely and consume no progress units; monitor.done
            // in the caller closes the task regardless.
            if (provider.isIncluded()) {
                // Each included category gets a sub-monitor worth one unit of the parent task.
                Collection computed = provider.computeCompletionProposals(ctx, partition,
                        new SubProgressMonitor(monitor, 1));
                proposals.addAll(computed);
                // Only the first non-null message, in category order, is kept; messages from later
                // categories are ignored.
                if (errorMessage == null) {
                    errorMessage = provider.getErrorMessage();
                }
            }
        }
        // Proposals appear in category order, each category's own results kept in the order it
        // returned them.
        return proposals;
    }

    /**
     * Create ImpExEditor completion context.
     * 
     * @param viewer
     *            the viewer
     * @param documentOffset
     *            document offset
     * @return the completion context
     */
    private ContentAssistInvocationContext createContext(ITextViewer viewer,
            int documentOffset) {
        return new ContentAssistInvocationContext(viewer, documentOffset);
    }

}
