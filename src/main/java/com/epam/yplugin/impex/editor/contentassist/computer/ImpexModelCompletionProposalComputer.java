/*
 * Builds ImpEx content-assist proposals from the cached type system and from the macros that
 * ImpexEditorUtil finds, choosing the source by the context scope: type names, attributes of the
 * current item type, attributes reached by following a chain of prior attributes, or macros. Each
 * branch filters names by the typed prefix and lists names that start with it before names that
 * only contain it, each group sorted. The results become CompletionProposal objects. Scans run
 * under a TimeoutProgressMonitor, and a cancellation raises OperationCanceledException, which is
 * caught to store a message that getErrorMessage returns until sessionEnded clears it.
 */
package com.epam.yplugin.impex.editor.contentassist.computer;

import com.epam.yplugin.impex.editor.contentassist.ImpexTextMessages;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposal;
import com.epam.yplugin.impex.editor.utils.ImpexEditorUtil;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.CollectionType;
import com.epam.yplugin.typesystem.entity.Type;
import com.epam.yplugin.typesystem.jobs.TimeoutProgressMonitor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * Completion computer based on the loaded types and attributes
 */
public class ImpexModelCompletionProposalComputer implements IImpexCompletionProposalComputer {

  /**
   * Limit handed to every TimeoutProgressMonitor, read from a system property; Long.getLong falls
   * back to 30000 when the property is absent or cannot be parsed as a number.
   */
  private static final long IMPEX_MODEL_ASSIST_TIMEOUT = Long.getLong("com.epam.yplugin.impex.editor.ImpexModelCompletionProposalComputerTimeout", 30000); //$NON-NLS-1$

  /**
   * Set only when a scan is cancelled, and kept until sessionEnded resets it, so later successful
   * computations in the same session still report it.
   */
  private String errorMessage;

  @Override
  public void sessionStarted() {

  }

  @Override
  public List<ICompletionProposal> computeCompletionProposals(final ContentAssistInvocationContext context, final IProgressMonitor monitor) {
    List<ICompletionProposal> list = new ArrayList<>();
    for (String proposal : internalComputeCompletionProposals(context, monitor)) {
      // Each proposal is built from the name, the context's start position and the prefix in its
      // original case.
      list.add(new CompletionProposal(proposal, context.getStartPosition(),context.getPrefix()));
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
    return this.errorMessage;
  }

  @Override
  public void sessionEnded() {
    this.errorMessage = null;
  }


  /**
   * Types receive the prefix in its original case because camel-case matching depends on capitals,
   * while the other branches receive it lowercased to compare against lowercased names. Both
   * MODIFIER_VALUE and MACROS lead to proposeMacros. Any other scope, or a cancellation, yields an
   * empty list.
   */
  private List<String> internalComputeCompletionProposals(final ContentAssistInvocationContext context, final IProgressMonitor monitor) {
    try {
      String stockPrefix = context.getPrefix();
      String prefix = stockPrefix.toLowerCase();
      switch (context.getScope()) {
        case TYPE:
          return proposeTypes(stockPrefix, monitor);
        case ATTRIBUTE:
          return  proposeAttributes(prefix, context.getItemType(), monitor);
        case SUB_ATTRIBUTE:
          return proposeSubAttributes(prefix, context.getItemType(), context.getPriorAttributes(), monitor);
        case MODIFIER_VALUE:
          return proposeMacros(prefix, monitor, context);
        case MACROS:
          return proposeMacros(prefix, monitor, context);
        default:
          break;
      }
    } catch (final OperationCanceledException exc) {
      // Looks up the current key binding for content assist so that its formatted text can be
      // inserted into the stored error message.
      IBindingService service = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
      String msg = service.getBestActiveBindingFormattedFor(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
      errorMessage = MessageFormat.format(ImpexTextMessages.CompletionProcessor_error_impexCompletion_took_too_long_message, msg);
    }
    return Collections.emptyList();
  }

  /**
   * An empty prefix returns all type names sorted; nothing is returned if the monitor is already
   * cancelled or the cache holds no types.
   */
  private List<String> proposeTypes(String prefix, IProgressMonitor monitor) {
    List<String> result = new ArrayList<>();
    Set<String> types = TypeSystemCache.getInstance().getTypes().keySet();
    if(!monitor.isCanceled() && !types.isEmpty()) {

      IProgressMonitor subMonitor = new TimeoutProgressMonitor(monitor, IMPEX_MODEL_ASSIST_TIMEOUT);
      subMonitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName, types.size());
      if (prefix.isEmpty()) {
        result.addAll(new TreeSet<>(types));
      } else {
        searchMatchingProposals(prefix, result, types, subMonitor);
      }
      subMonitor.done();
    }
    return result;
  }

  /**
   * Sorts names into three tiers: camel-case matches, then names that start with the prefix
   * ignoring case, then names that contain it. For example, with prefix "cat" and neither name
   * matching camel-case, "Catalog" lands in the second tier and "ProductCatalog" in the third.
   */
  private void searchMatchingProposals(final String prefix, final List<String> results, final Set<String> types, final IProgressMonitor subMonitor) {
    Set<String> firstPriority = new TreeSet<>();
    Set<String> secondaryPriority = new TreeSet<>();
    for(String type : types) {
      // A camel-case hit skips the other tests, and the input is a Set, so each name is added at
      // most once.
      if(matchesCamelCase(type, prefix)) {
        results.add(type);
      }
      else {
        if(type.toLowerCase().startsWith(prefix.toLowerCase())) {
          firstPriority.add(type);
        }
        else if (type.toLowerCase().contains(prefix.toLowerCase())) {
          secondaryPriority.add(type);
        }
      }
      // Checked after every name so that a cancellation stops the scan partway; the exception
      // reaches internalComputeCompletionProposals.
      if(subMonitor.isCanceled()) {
        throw new OperationCanceledException();
      }
      subMonitor.worked(1);
    }
    // Only the camel-case tier needs sorting here, because the other two tiers are TreeSets and
    // are already ordered.
    Collections.sort(results);
    results.addAll(firstPriority);
    results.addAll(secondaryPriority);
  }

  /**
   * Checks whether a given <code>pattern</code> matches a given
   * <code>string</code> using the CamelCase match rule.
   *
   * @param string
   *          - the string to search within (an attribute or Type name)
   * @param pattern
   *          - the pattern to look for in the string
   * @return true if the pattern matches the string using CamelCase
   *
   */

  private boolean matchesCamelCase(String string, String pattern) {
    // A new SearchPattern is created for each call, so one is created per type name scanned.
    final int flags = SearchPattern.RULE_CAMELCASE_MATCH;
    SearchPattern searchPattern = new SearchPattern(flags);
    searchPattern.setPattern(pattern);
    return searchPattern.matches(string);
  }

  /**
   * The prefix arrives already lowercased and is compared against lowercased ids. A null or empty
   * attribute set gives an empty list. The TreeSets also collapse attributes that share an id.
   */
  private List<String> proposeAttributes(String prefix, String type, IProgressMonitor monitor) {
    List<String> result = new ArrayList<>();
    Set<Attribute> attributes = ImpexEditorUtil.getAttributes(type);
    if (!monitor.isCanceled() && attributes != null && !attributes.isEmpty()) {

      IProgressMonitor subMonitor = new TimeoutProgressMonitor(monitor, IMPEX_MODEL_ASSIST_TIMEOUT);
      subMonitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName, attributes.size());
      if (prefix.isEmpty()) {
        Set<String> set = new TreeSet<>();
        for (Attribute attribute : attributes) {
          set.add(attribute.getId());
        }
        result.addAll(set);
      } else {
        Set<String> firstPriority = new TreeSet<>();
        Set<String> secondaryPriority = new TreeSet<>();
        for (Attribute attribute : attributes) {
          if (attribute.getId().toLowerCase().startsWith(prefix)) {
            firstPriority.add(attribute.getId());
          } else if (attribute.getId().toLowerCase().contains(prefix)) {
            secondaryPriority.add(attribute.getId());
          }
          if (subMonitor.isCanceled()) {
            throw new OperationCanceledException();
          }
          subMonitor.worked(1);
        }
        result.addAll(firstPriority);
        result.addAll(secondaryPriority);
      }
      subMonitor.done();
    }
    return result;
  }

  /**
   * Runs even when priorAttributes is empty, in which case the base type's own attributes are
   * filtered. The work total is one unit per hop in getSubAttributes plus one for filtering.
   */
  private List<String> proposeSubAttributes(String prefix, String baseType, LinkedList<String> priorAttributes, IProgressMonitor monitor) {
    List<String> result = new ArrayList<>();
    if(!monitor.isCanceled() && priorAttributes != null) {
      IProgressMonitor subMonitor = new TimeoutProgressMonitor(monitor, IMPEX_MODEL_ASSIST_TIMEOUT);
      subMonitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName, priorAttributes.size() + 1);
      // Never null: getSubAttributes returns either an empty set or a non-empty attribute set.
      Set<Attribute> attributes = getSubAttributes(baseType, priorAttributes, subMonitor);
      if(prefix.isEmpty()) {
        Set<String> set = new TreeSet<>();
        for(Attribute attribute : attributes) {
          set.add(attribute.getId());
        }
        result.addAll(set);
      }
      else {
        Set<String> firstPriority = new TreeSet<>();
        Set<String> secondaryPriority = new TreeSet<>();
        for(Attribute attribute : attributes) {
          if(attribute.getId().toLowerCase().startsWith(prefix)) {
            firstPriority.add(attribute.getId());
          }
          else if(attribute.getId().toLowerCase().contains(prefix)) {
            secondaryPriority.add(attribute.getId());
          }
          if(subMonitor.isCanceled()) {
            throw new OperationCanceledException();
          }
        }
        result.addAll(firstPriority);
        result.addAll(secondaryPriority);
        // This extra unit for the filtering step is reported only in the non-empty-prefix branch.
        subMonitor.worked(1);
      }
      subMonitor.done();
    }
    return result;
  }

  /**
   * Walks the attribute chain. At each step it resolves the current name to a known type (a
   * collection resolves to its element type), finds the attribute whose id equals the next prior
   * attribute, and moves on to that attribute's type id. For example, with base "A" and prior
   * ["b", "c"], the result is the attributes of the type of c on the type of A.b. An unknown type
   * or a type without attributes gives an empty set.
   */
  private Set<Attribute> getSubAttributes(String baseType, LinkedList<String> priorAttributes, IProgressMonitor subMonitor) {
    Map<String,Type> types = TypeSystemCache.getInstance().getTypes();
    Map<String,CollectionType> collections = TypeSystemCache.getInstance().getCollections();
    String type = baseType;
    for (String priorAttribute : priorAttributes) {
      type = getExistingTypeName(type, types, collections);
      if ("".equals(type)) {
        return Collections.emptySet();
      }
      Set<Attribute> attributes = types.get(type).getAttributes();
      if (attributes == null || attributes.isEmpty()) {
        return Collections.emptySet();
      }
      // Cleared so that the previous type is not reused when no attribute id matches this prior
      // attribute.
      type = ""; 
      for (Attribute a : attributes) {
        if (a.getId().equals(priorAttribute)) {
          type = a.getTypeId();
          break;
        }
      }
      subMonitor.worked(1);
    }
    // Resolves the type reached after the last hop, or baseType itself when there were no prior
    // attributes.
    type = getExistingTypeName(type, types, collections);
    if ("".equals(type)) {
      return Collections.emptySet();
    }
    Set<Attribute> attributes = types.get(type).getAttributes();
    if (attributes == null || attributes.isEmpty()) {
      return Collections.emptySet();
    }
    return attributes;
  }
  
  /**
   * Returns the name itself if it is a known type. If it is a collection whose element type is
   * known, returns that element type; for instance, a collection "XList" whose element type is "X"
   * gives "X". Otherwise returns "".
   */
  private String getExistingTypeName(String type, Map<String,Type> types, Map<String,CollectionType> collections) {
    return (types.containsKey(type) ? type : 
           (collections.containsKey(type) && types.containsKey(collections.get(type).getElementTypeId()) ? 
               collections.get(type).getElementTypeId() : ""));
  }
  
  /**
   * Macros come from ImpexEditorUtil for this context and are tiered the same way as attributes.
   * An empty prefix returns them all sorted.
   */
  private List<String> proposeMacros(String prefix, IProgressMonitor monitor, ContentAssistInvocationContext context) {
    List<String> result = new ArrayList<>();
    Set<String> set = ImpexEditorUtil.getMacroses(context);
    if(!monitor.isCanceled() && set != null && !set.isEmpty()) {

      IProgressMonitor subMonitor = new TimeoutProgressMonitor(monitor, IMPEX_MODEL_ASSIST_TIMEOUT);
      subMonitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName, set.size());
      if(!prefix.isEmpty()) {
        Set<String> firstPriority = new TreeSet<>();
        Set<String> secondaryPriority = new TreeSet<>();
        for(String macros : set) {
          if(macros.toLowerCase().startsWith(prefix)) {
            firstPriority.add(macros);
          }
          else if(macros.toLowerCase().contains(prefix)) {
            secondaryPriority.add(macros);
          }
          if(subMonitor.isCanceled()) {
            throw new OperationCanceledException();
          }
          subMonitor.worked(1);
        }
        result.addAll(firstPriority);
        result.addAll(secondaryPriority);
      }
      else {
        result.addAll(new TreeSet<>(set));
      }
      subMonitor.done();
    }
    return result;
  }
}
