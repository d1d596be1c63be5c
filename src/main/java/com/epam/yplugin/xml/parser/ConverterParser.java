/*
 * Plugs a fixed suffix and six element handlers into the SAX dispatch of SpringXmlHandler, which
 * routes each registered element to its handler and skips every other element with its subtree.
 */
package com.epam.yplugin.xml.parser;

import java.util.Map;

import org.eclipse.core.resources.IResource;

import com.epam.yplugin.definition.model.SpringXmlTags;

/**
 * Collects beans ending with "Converter" and also records aliases and lists of refs inside
 * properties.
 */
public class ConverterParser extends SpringXmlHandler {

	private static final String BEAN_SUFFIX = "Converter";

	public ConverterParser(IResource resource) {
		super(resource);
	}

	@Override
	protected void registerHandlers(Map handlers) {
		// Keys are matched against each element's qualified name, prefix included.
		handlers.put(SpringXmlTags.BEANS, new BeansTagHandler(this));
		handlers.put(SpringXmlTags.BEAN, new BeanTagHandler(this));
		handlers.put(SpringXmlTags.PROPERTY, new PropertyTagHandler(this));
		handlers.put(SpringXmlTags.ALIAS, new AliasTagHandler(this));
		handlers.put(SpringXmlTags.REF, new RefTagHandler(this));
		handlers.put(SpringXmlTags.LIST, new ListTagHandler(this));
	}

	@Override
	protected String getBeanSuffix() {
		// Matched with endsWith, so case counts: "fooconverter" is not collected.
		return BEAN_SUFFIX;
	}

}
