/*
 * Proposes ImpEx modifier names or modifier values from the fixed keyword lists in
 * ImpexEditorKeywordsConstants, choosing the list by the context scope; other scopes produce no
 * proposals. Matching ignores case: keywords starting with the prefix come first, then keywords
 * containing it, each group sorted, and an empty prefix yields the whole list sorted. No monitor
 * checks, session state or error messages are involved.
 */
package com.epam.yplugin.impex.editor.contentassist.computer;

import com.epam.yplugin.constants.ImpexEditorKeywordsConstants;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposal;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 * Completion computer for the impex modifiers and modifier values
 */
public class ImpexModifierCompletionProposalComputer implements IImpexCompletionProposalComputer {

  @Override
  public void sessionStarted() {

  }

  @Override
  public List<ICompletionProposal> computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
    List<ICompletionProposal> list = new ArrayList<>();
    switch (context.getScope()) {
      case MODIFIER:
        for (String proposal : getProposals(context, ImpexEditorKeywordsConstants.IMPEX_MODIFIERS_KEYWORDS)) {
          list.add(new CompletionProposal(proposal, context.getStartPosition(),context.getPrefix()));
        }
        break;
      case MODIFIER_VALUE:
        for (String proposal : getProposals(context, ImpexEditorKeywordsConstants.IMPEX_MODIFIER_VALUE_KEYWORDS)) {
          list.add(new CompletionProposal(proposal, context.getStartPosition(),context.getPrefix()));
        }
        break;
      default:
        break;
    }
    return list;
  }

  @Override
  public List<IContextInformation> computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor) {
    // No context information is offered; callers receive null, not an empty list.
    return null;
  }

  @Override
  public String getErrorMessage() {
    // Always null, since scanning the fixed lists never checks the monitor or cancels.
    return null;
  }

  @Override
  public void sessionEnded() {

  }

  /**
   * The prefix is not lowercased here because the StringUtils ignore-case helpers handle case. For
   * example, prefix "al" over "alpha", "Total" and "beta" gives "alpha" first, then "Total";
   * "beta" is dropped. Duplicate keywords collapse in the TreeSets.
   */
  private List<String> getProposals(ContentAssistInvocationContext context, List<String> modifiers) {
    List<String> result = new ArrayList<>();
    Set<String> firstPriority = new TreeSet<>();
    Set<String> secondaryPriority = new TreeSet<>();
    String prefix = context.getPrefix();
    if (!prefix.isEmpty()) {
      for (String keyword : modifiers) {
        if (StringUtils.startsWithIgnoreCase(keyword, prefix)) {
          firstPriority.add(keyword);
        }
        else if(StringUtils.containsIgnoreCase(keyword, prefix)) {
          secondaryPriority.add(keyword);
        }
      }
      result.addAll(firstPriority);
      result.addAll(secondaryPriority);
    } else {
      result.addAll(new TreeSet<>(modifiers));
    }
    return result;
  }
}
