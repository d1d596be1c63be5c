/*
 * Finds Spring configuration files in the workspace and parses bean definitions from them through
 * XmlDefinitionLoader. parseBeans collects beans and aliases from every resource, then links each
 * bean to its parent definition and to its first alias. parseBeanRefs collects only the
 * interceptor beans. Each parse call replaces the shared static error list, which getErrorSummary
 * formats afterwards, so a summary reflects only the latest parse. The single instance comes from
 * the synchronized getInstance.
 */
package com.epam.yplugin.core;

import com.epam.yplugin.exceptions.ResourceException;
import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.xml.parser.SpringConfigNameMatcher;
import com.epam.yplugin.xml.parser.XmlDefinitionLoader;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class SpringResourceParser {

	private static SpringResourceParser instance;
	private static final String RESOURCE_PATH_PATTERN = "/resources/%s-spring.xml";
	/**
	 * Replaced rather than cleared on each parse, so a list obtained earlier from getParseErrors
	 * keeps the old errors.
	 */
	private static List parseErrors = new ArrayList();
	private static final String PARSE_ERROR_HEADER = "Errors occured during parsing spring resource files: ";
	private static final String ERROR_ENTRY_FORMAT = "\n\n%s:\n\"%s\"";

	private SpringResourceParser() {};

	public synchronized static SpringResourceParser getInstance() {
		if (instance == null) {
			instance = new SpringResourceParser();
		}
		return instance;
	}

	@SneakyThrows
	public Deque findSpringResources() throws CoreException {
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		SpringConfigNameMatcher matcher = new SpringConfigNameMatcher();
		// The matcher first sees a proxy of the workspace root; only if it accepts the root are
		// the accessible top-level members visited, each with IResource.NONE flags.
		if (matcher.visit(root.createProxy())) {
			for (IResource resource : root.members()) {
				if (resource.isAccessible()) {
					resource.accept(matcher, IResource.NONE);
				}
			}
		}
		return matcher.getFoundResources();
	}


	/**
	 * Retrieves a resource file with the next path pattern  - "/{@link IProject} name/resources/{@link IProject} name-spring.xml"
	 *
	 * @param project to search resource file
	 * @return Spring Configuration file for the passed project
	 */
	public IResource getSpringResourceFile(IProject project) {
		return project.getFile(String.format(RESOURCE_PATH_PATTERN, project.getName()));
	}

	public List parseBeans(final Deque resources) {
		parseErrors = new ArrayList();
		final List result = new ArrayList();
		final Map aliases = new HashMap();

		for (Iterator i = resources.iterator(); i.hasNext();) {
			IResource resource = (IResource) i.next();
			try {
				// Each resource is parsed twice, once for beans and once for aliases; if the alias
				// parse fails, beans already added stay in the result while the error is recorded.
				result.addAll(createParser().parseConverters(resource).getBeans());
				aliases.putAll(createParser().parseConverters(resource).getAliases());
			} catch(ResourceException e) {
				parseErrors.add(e);
			}
		}

		// Runs only after every resource is read, so a parent or alias declared in another file is
		// still found.
		resolveBeans(result, aliases);

		return result;
	}

	public List parseBeanRefs(final Deque resources) {
		parseErrors = new ArrayList();
		final List result = new ArrayList();
		for (Iterator i = resources.iterator(); i.hasNext();) {
			IResource resource = (IResource) i.next();
			try {
				result.addAll(createParser().parseInterceptors(resource).getBeans());
			} catch(ResourceException e) {
				parseErrors.add(e);
			}
		}

		return result;
	}

	public String getTargetClassName(BeanDefinition definition) {
		String className = null;
		if (definition.findProperty("targetClass") != null){
			// Walks up the parent links until a definition has a targetClass property; returns
			// null if none in the chain does.
			className =  definition.findProperty("targetClass").getValue();
		} else if (definition.getParent() != null) {
			className =  getTargetClassName(definition.getParent());
		}
		return className;
	}

	private void resolveBeans(final List beans, final Map aliases) {
		BeanDefinition definition;
		for (Iterator i = beans.iterator(); i.hasNext();) {
			definition = (BeanDefinition) i.next();
			linkParent(beans, definition);
			resolveAlias(aliases, definition);
		}
	}

	private void resolveAlias(final Map aliases, final BeanDefinition definition) {
		if (aliases.containsKey(definition.getIdOrName())) {
			// Only the first alias in the list for this bean name is used.
			definition.setAlias((String) ((List) aliases.get(definition.getIdOrName())).iterator().next());
		}
	}

	private void linkParent(final List beans, final BeanDefinition definition) {
		if (definition.hasAttribute("parent")) {
			BeanDefinition candidate = null;
			// The loop checks every candidate without stopping, so if several beans match the
			// parent name, the last match becomes the parent; when none match, setParent is never
			// called.
			for (Iterator i = beans.iterator(); i.hasNext(); ) {
				candidate = (BeanDefinition)i.next();
				if (isParentOf(definition, candidate)) {
					definition.setParent(candidate);
				}
			}
		}
	}

	private boolean isParentOf(final BeanDefinition definition, final BeanDefinition candidate) {
		// The parent attribute may match either the candidate's name attribute or its id
		// attribute.
		if (definition.hasAttribute("parent") &&
				(definition.getAttribute("parent").equals(candidate.getAttribute("name")) ||
				definition.getAttribute("parent").equals(candidate.getAttribute("id")))) {
			return true;
		}
		return false;
	}

	private XmlDefinitionLoader createParser() {
		return new XmlDefinitionLoader();
	}

	public String getErrorSummary() {
		String summary = "";
		// Returns an empty string when the latest parse recorded no errors.
		if (!getParseErrors().isEmpty()) {
			summary = buildErrorMessage();
		}
		return summary;
	}

	private String buildErrorMessage() {
		StringBuilder errorMessage =  new StringBuilder(PARSE_ERROR_HEADER);
		for (ResourceException e : (List<ResourceException>)getParseErrors()) {
			// Each entry adds a blank line, then the resource name, a colon and the quoted message
			// on the next line.
			errorMessage.append(String.format(ERROR_ENTRY_FORMAT, e.getResource().getName(), e.getMessage()));
		}
		return errorMessage.toString();
	}

	public List getParseErrors() {
		return parseErrors;
	}
}
