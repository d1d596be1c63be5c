/*
 * Decides for each bean tag whether to collect it. A matching bean becomes a BeanDefinition on the
 * node stack until its end tag moves it into the context's bean list. Any other bean switches the
 * parser into nested mode, so it and its children are ignored.
 */
package com.epam.yplugin.xml.parser;

import org.xml.sax.Attributes;

import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.definition.model.BeanDefinitionKeys;

public class BeanTagHandler extends ElementHandler {

	protected BeanTagHandler(SpringXmlHandler parser) {
		super(parser);
	}

	/**
	 * A bean is skipped with its subtree unless its name, id or class ends with the bean suffix,
	 * e.g. "a.b.FooConverter" for "Converter".
	 */
	void handleStart(String qName, Attributes attributes) {
		BeanDefinition definition = new BeanDefinition();
		// Each definition records the file it was parsed from.
		definition.setAttributes(parser.toAttributeMap(attributes));
		definition.setResource(parser.getContext().getResource());
		if (isBeanElement(definition)) {
			parser.getContext().getNodes().push(definition);
			parser.getContext().getElements().push(qName);
		} else {
			parser.beginNestedElement(qName);
		}
	}

	/**
	 * A bean carrying an abstract attribute is not collected, whatever that attribute's value,
	 * even when a name, id or class matches.
	 */
	private boolean isBeanElement(BeanDefinition definition) {
		return (matchesBeanSuffix(definition.getAttribute(BeanDefinitionKeys.NAME)) || 
				matchesBeanSuffix(definition.getAttribute(BeanDefinitionKeys.ID)) || 
				matchesBeanSuffix(definition.getAttribute(BeanDefinitionKeys.CLASS)))
					&& !definition.hasAttribute(BeanDefinitionKeys.ABSTRACT);
	}

	private boolean matchesBeanSuffix(String value) {
		if (value != null && value.endsWith(parser.getBeanSuffix())) {
			return true;
		}
		return false;
	}

	void handleEnd() {
		// A skipped bean's end tag is consumed in nested mode and never arrives here, so the top
		// node is the definition pushed in handleStart; any property pushed inside it has already
		// been popped.
		if (parser.getContext().getNodes().peek() instanceof BeanDefinition) {
			BeanDefinition definition = (BeanDefinition)parser.getContext().getNodes().pop();
			parser.getContext().getBeans().add(definition);
		} else if (parser.getContext().getNodes().peek() instanceof BeanDefinition) {
			parser.getContext().getNodes().pop();
		}
	}

}
