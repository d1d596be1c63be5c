/*
 * Collects the beans whose name, id or class ends with "InterceptorMapping", together with their
 * property tags. Every other tag is skipped together with its content.
 */
package com.epam.yplugin.generation.resource;

import java.util.Map;

import org.eclipse.core.resources.IResource;

public class HybrisInterceptorMappingHandler extends AbstractSpringHandler {

	private static final String INTERCEPTOR_MAPPING_SUFFIX = "InterceptorMapping";

	public HybrisInterceptorMappingHandler(final IResource resource) {
		super(resource);
	}

	@Override
	protected void initTagHandlersMap(final Map<String, TagHandlerOperation> mapOfTagHandlers) {
		// Only these three tags are handled. A list, ref or alias tag therefore causes its whole
		// subtree to be skipped.
		mapOfTagHandlers.put("beans", new BeansTagHandlerOperation());
		mapOfTagHandlers.put("bean", new BeanTagHandlerOperation());
		mapOfTagHandlers.put("property", new PropertyTagHandlerOperation());
	}

	@Override
	protected String getBeanSuffix() {
		return INTERCEPTOR_MAPPING_SUFFIX;
	}
}
