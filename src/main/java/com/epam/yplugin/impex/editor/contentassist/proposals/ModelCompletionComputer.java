package com.epam.yplugin.impex.editor.contentassist.proposals;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.model.ProjectItem;
import com.epam.yplugin.scan.TimeoutProgressMonitor;
import com.epam.yplugin.typesystem.entity.CollectionType;
import com.epam.yplugin.impex.editor.contentassist.ImpexTextMessages;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposal;
import com.epam.yplugin.impex.editor.variables.VariableUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * Class where various computations are introduced
 * for the completion of the model according
 * to the state of the contend assist.
 */
public class ModelCompletionComputer implements ImpexCompletionComputer {

	private String errorMessage;
	/**
	 * The timeout can be set by a system property; the default is 30 000 ms, i.e. 30 seconds.
	 */
	private static final long TIMEOUT_MS = Long.getLong(
					"com.epam.yplugin.impex.editor.ImpexModelCompletionProposalComputerTimeout", 30_000); //NON-NLS
	
	@Override
	public void sessionStarted() {
		// nothing to be done
	}


	@Override
	public void sessionEnded() {
		// Clears the message so a timeout does not carry over into the next session.
		errorMessage = null; // release
	}


	@Override
	public String getErrorMessage() {
		return errorMessage;
	}


	@Override
	public List computeProposals(CompletionContext context, IProgressMonitor monitor) {
		List result = new ArrayList();
		// On cancellation or timeout this list is empty and errorMessage is set instead.
		List<String> candidateNames = computeByMode(context, monitor);
		for (String s:candidateNames) {
			result.add(new CompletionProposal(s, context.getPrefixStart(), context.getPrefix()));
		}
		return result;
	}

	@Override
	public List computeContextInformation(CompletionContext context, IProgressMonitor monitor) {
		// there is no contextual information for the user
		return null;
	}
	
	private List computeByMode(CompletionContext context, IProgressMonitor monitor) {
		try {
			String prefix = context.getPrefix();
			String caseLess = prefix.toLowerCase();
			switch (context.getMode()) {
			case TYPE: {
				// TYPE keeps the typed case for pattern matching; the other modes compare against
				// lower-cased names and need the lower-cased prefix.
				return collectAllModels(prefix, monitor);
			}
			case ATTRIBUTE: {
				return collectAttributeNames(caseLess, context.getTypeName(), monitor);
			}
			case SUB_ATTRIBUTE: {
				return collectSubAttributeNames(caseLess, context.getTypeName(), context.getSubAttributes(), monitor);
			}
			case MODIFIER_VALUE: {
			    return collectContextNames(caseLess, monitor, context);
			}
			case MACROS: {
			    return collectContextNames(caseLess, monitor, context);
			}
			default: {
				return Collections.emptyList();
			}
			}
		} catch (OperationCanceledException x) {
			// Cancellation comes from the user or from the time limit. The message names the
			// current content assist key binding so the user can retry.
			IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
			String currentKeyBinding = bindingService.getBestActiveBindingFormattedFor(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS); 
			this.errorMessage = MessageFormat.format(ImpexTextMessages.CompletionProcessor_error_impexCompletion_took_too_long_message, currentKeyBinding);
			return Collections.emptyList();
		}
	}


	private List collectAllModels(String prefix, IProgressMonitor monitor) {
		List result = new ArrayList();
		Set typeNames = CacheManager.getInstance().getMap().keySet();
		if (!monitor.isCanceled()) {
			if (!typeNames.isEmpty()) {
				// Adds the time limit; one unit of work per type name.
				monitor = new TimeoutProgressMonitor(monitor, TIMEOUT_MS);
				monitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName,
						typeNames.size());
				if (prefix.isEmpty()) {
					result.addAll(new TreeSet<String>(typeNames));
				} else {
					filterModelNames(prefix, result, typeNames, monitor);
				}
				monitor.done();
			}
		}
		return result;
	}

	private void filterModelNames(String prefix, List result, Set<String> typeNames,
	        IProgressMonitor monitor) {
		Set matched = new TreeSet();
		Set matchedContains = new TreeSet();
		// Construct regarding items
		for (String typeName : typeNames) {
			// Pattern matches go straight into result, then prefix matches, then contains matches.
			// Each name lands in one group only.
			if (matchesPattern(typeName, prefix)) {
				result.add(typeName);
			} else if (typeName.toLowerCase().startsWith(prefix.toLowerCase())) {
				matched.add(typeName);
			} else if (typeName.toLowerCase().contains(prefix.toLowerCase())) {
				matchedContains.add(typeName);
			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			monitor.worked(1);
		}
		// Only the pattern matches need sorting here; the TreeSets appended after are already
		// sorted.
		Collections.sort(result);
		result.addAll(matched);
		result.addAll(matchedContains);
	}
	
	/**
	 * The method to define if the user
	 * typed string with prefix at the beginning.
	 * @param source String, the attributes of the item definition
	 * @param pattern String, user typed information
	 * @return boolean, true if prefix found and false otherwise.
	 */
	private boolean matchesPattern(String source, String pattern) {
		int searchFlags = SearchPattern.RULE_CAMELCASE_MATCH;
		SearchPattern searchPattern = new SearchPattern(searchFlags);
		searchPattern.setPattern(pattern);
		return searchPattern.matches(source);
	}
	

	private List collectAttributeNames(String prefix, String typeName, IProgressMonitor monitor) {
		List result = new ArrayList();
		// A null or empty set yields no proposals.
		Set<ProjectItem> localItems = VariableUtils.getValuesForKey(typeName);
		if (!monitor.isCanceled()) {
			if (localItems != null && !localItems.isEmpty()) {
				monitor = new TimeoutProgressMonitor(monitor, TIMEOUT_MS);
				monitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName, localItems.size());
				// construct proposals in proper order
				if (prefix.isEmpty()) {
					Set enquiredItems = new TreeSet();
					for (ProjectItem entry: localItems) {
						enquiredItems.add(entry.getName());
					}
					result.addAll(enquiredItems);
				} else {
					Set matched = new TreeSet();
					Set matchedContains = new TreeSet();
					for (ProjectItem entry : localItems) {
						// prefix is already lower case, so this comparison ignores case.
						if ((entry.getName().toLowerCase()).startsWith(prefix)) {
							matched.add(entry.getName());
						} else if ((entry.getName().toLowerCase()).contains(prefix)) {
							matchedContains.add(entry.getName());
						}
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
						monitor.worked(1);
					}
					result.addAll(matched);
					result.addAll(matchedContains);
				}
				monitor.done();
			}
		}
		return result;
	}

	private List collectSubAttributeNames(String prefix, String typeName, LinkedList subAttribute,
			IProgressMonitor monitor) {
		List result = new ArrayList();
		if (!monitor.isCanceled()) {
			// Null when no names were found before the parenthesis; no proposals then.
			if (subAttribute != null) {
				monitor = new TimeoutProgressMonitor(monitor, TIMEOUT_MS);
				monitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName,
						subAttribute.size() + 1);
				Set<ProjectItem> localValue = resolveSubAttributes(typeName, subAttribute, monitor);
				// construct proposals in proper order
				if (prefix.isEmpty()) {
					Set enquiredItems = new TreeSet();
					for (ProjectItem entry:localValue) {
						enquiredItems.add(entry.getName());
					}
					result.addAll(enquiredItems);
				} else {
					Set matched = new TreeSet();
					Set matchedContains = new TreeSet();
					for (ProjectItem entry:localValue) {
						if ((entry.getName().toLowerCase()).startsWith(prefix)) {
							matched.add(entry.getName());
						} else if ((entry.getName().toLowerCase()).contains(prefix)) {
							matchedContains.add(entry.getName());
						}
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
					}
					result.addAll(matched);
					result.addAll(matchedContains);
					// The final unit announced in beginTask.
					monitor.worked(1);
				}
				monitor.done();
			}
		}
		return result;
	}

	/**
	 * Follows the chain of attribute names from the type, e.g. "Product" with [catalogVersion,
	 * catalog] takes the type of Product.catalogVersion, then the type of its catalog, and returns
	 * that type's attributes. Any step that cannot be resolved gives an empty set.
	 */
	private Set resolveSubAttributes(final String typeName, final LinkedList subAttribute, IProgressMonitor monitor) {
		Map<String, ItemGroup> resourceContext = CacheManager.getInstance().getMap();
		Map<String, CollectionType> collections = CacheManager.getInstance().getCollections();
		String currentType = typeName;
		Iterator attrIterator = subAttribute.iterator();
		while (attrIterator.hasNext()) {
			String attrName = attrIterator.next().toString();
			// Collection types are replaced by their element type.
			currentType = resolveTypeKey(currentType, resourceContext, collections);
			// check if the name has been resolved
			if ("".equals(currentType)) { //NON-NLS
				return Collections.emptySet(); // abort further processing
			}
			// get the attribute definitions for the enclosing type, skip if not found
			Set<ProjectItem> attributes = resourceContext.get(currentType).getItems();
			if (attributes == null || attributes.isEmpty()) {
				return Collections.emptySet(); // abort further processing
			}
			// try to find the typename by the name of the attribute, skip if not found
			currentType = "";
			for (ProjectItem descriptor:attributes) {
				if (descriptor.getName().equals(attrName)) {
					// The descriptor path serves as the type name of the attribute.
					currentType = descriptor.getPath();
					break;
				}
			}
			monitor.worked(1);
		}
		// resolve the last type before suggesting attributes
		currentType = resolveTypeKey(currentType, resourceContext, collections);
		if ("".equals(currentType)) { //NON-NLS
			return Collections.emptySet(); // abort further processing
		}
		Set attributes = resourceContext.get(currentType).getItems();
		if (attributes != null && !attributes.isEmpty() ) {
			return attributes;
		} else {
			return Collections.emptySet(); // abort further processing
		}  
	}

	/**
	 * The helping method in order to check whenever the parameter is a key
	 * to one of the models, and if so, to retrieve its actual name,
	 * thus resolving composite names to their base names.
	 * 
	 * @param name
	 *            the name to be resolved
	 * @param itemgroups
	 *            the mapping to extract actual model type name out of
	 * @param collections
	 *            the map for collection type names
	 * @return an actual model (collection) type name which a parameter evaluates
	 *         to, or an empty string in case no actual types were found for the
	 *         given parameter
	 */
	private String resolveTypeKey(String name, Map<String, ItemGroup> itemgroups,
					Map<String, CollectionType> collections) {
		if (itemgroups.containsKey(name)) {
			return name;
		} else if (collections.containsKey(name) && itemgroups.containsKey((collections.get(name)).getElementTypeId())) {
			return (collections.get(name)).getElementTypeId();
		}
		return ""; //NON-NLS
	}
	
	private List collectContextNames(String prefix, IProgressMonitor monitor, CompletionContext context) {
	    List result = new ArrayList();
	    // A null or empty set yields no proposals.
	    Set<String> localItems = VariableUtils.findVariables(context);
	    if (!monitor.isCanceled()) {
	        if (localItems != null && !localItems.isEmpty()) {
	            monitor = new TimeoutProgressMonitor(monitor, TIMEOUT_MS);
	            monitor.beginTask(ImpexTextMessages.ImpexModelCompletionProposalComputer_taskName, localItems.size());
	            // construct proposals in proper order
	            if (!prefix.isEmpty()) {
	                Set matched = new TreeSet();
	                Set matchedContains = new TreeSet();
	                for (String name: localItems) {
	                    if (name.toLowerCase().startsWith(prefix)) {
	                        matched.add(name);
	                    } else if (name.toLowerCase().contains(prefix)) {
	                        matchedContains.add(name);
	                    }
	                    if (monitor.isCanceled()) {
	                        throw new OperationCanceledException();
	                    }
	                    monitor.worked(1);
	                }
	                result.addAll(matched);
	                result.addAll(matchedContains);
	            } else {
	                // With no prefix, all names are offered sorted and without duplicates.
	                result.addAll(new TreeSet<String>(localItems));
	            }
	            monitor.done();
	        }
	    }
	    return result;
	}
}
