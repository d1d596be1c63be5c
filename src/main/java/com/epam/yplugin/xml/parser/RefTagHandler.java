/*
 * Turns each ref tag whose enclosing handled tag is a list into a BeanDefinition holding the ref's
 * attributes, appended to the context's current list values.
 */
package com.epam.yplugin.xml.parser;

import org.xml.sax.Attributes;

import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.definition.model.SpringXmlTags;

final class RefTagHandler extends ElementHandler {

	RefTagHandler(ConverterParser converterParser) {
		super(converterParser);
	}

	void handleStart(String qName, Attributes attributes) {
		parser.getContext().getElements().push(qName);
		
		// The push above must come first, because getParentElementName reads the entry just below
		// the top.
		if (SpringXmlTags.LIST.equals(parser.getParentElementName())) {
			BeanDefinition bean = new BeanDefinition();
			bean.setAttributes(parser.toAttributeMap(attributes));
			parser.getContext().getListValues().add(bean);
		}
	}

}
