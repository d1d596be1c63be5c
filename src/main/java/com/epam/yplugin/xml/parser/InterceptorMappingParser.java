/*
 * Configures SpringXmlHandler to collect beans whose name, id or class ends with
 * "InterceptorMapping". It handles only beans, bean and property tags, so every other tag, list
 * and ref included, is skipped with its contents.
 */
package com.epam.yplugin.xml.parser;

import java.util.Map;

import org.eclipse.core.resources.IResource;

import com.epam.yplugin.definition.model.SpringXmlTags;

public class InterceptorMappingParser extends SpringXmlHandler {

	private static final String BEAN_SUFFIX = "InterceptorMapping"; //$NON-NLS-1$

	public InterceptorMappingParser(IResource resource) {
		super(resource);
	}

	@Override
	protected void registerHandlers(Map handlers) {
		handlers.put(SpringXmlTags.BEANS, new BeansTagHandler(this));
		handlers.put(SpringXmlTags.BEAN, new BeanTagHandler(this));
		handlers.put(SpringXmlTags.PROPERTY, new PropertyTagHandler(this));
	}

	@Override
	protected String getBeanSuffix() {
		return BEAN_SUFFIX;
	}

}
