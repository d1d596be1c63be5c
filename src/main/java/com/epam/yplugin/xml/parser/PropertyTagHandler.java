/*
 * Builds a PropertyDefinition from each property tag and attaches it to the enclosing bean when
 * the tag closes. The name and value attributes go to their own fields and all others to the
 * attribute map, so the map never holds name or value.
 */
package com.epam.yplugin.xml.parser;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.definition.model.BeanDefinitionKeys;
import com.epam.yplugin.definition.model.PropertyDefinition;

final public class PropertyTagHandler extends ElementHandler {

	protected PropertyTagHandler(SpringXmlHandler parser) {
		super(parser);
	}

	void handleStart(String qName, Attributes attributes) {
		PropertyDefinition property = new PropertyDefinition();

		Map result = new HashMap();
		readPropertyAttributes(attributes, property, result);
		property.setAttributes(result);
		parser.getContext().getNodes().push(property);
		parser.getContext().getElements().push(qName);
	}

	private void readPropertyAttributes(Attributes attributes, PropertyDefinition property, Map result) {
		for (int i = 0; i < attributes.getLength(); i++) {
			if (BeanDefinitionKeys.NAME.equals(attributes.getQName(i))) {
				property.setName(attributes.getValue(i));
			} else if (BeanDefinitionKeys.VALUE.equals(attributes.getQName(i))) {
				property.setValue(attributes.getValue(i));
			} else {
				result.put(attributes.getQName(i), attributes.getValue(i));
			}
		}
	}

	void handleEnd() {
		// The node below must be a BeanDefinition, so the property has to sit in a collected bean;
		// directly under the beans root the stack is empty and peek throws EmptyStackException.
		PropertyDefinition property = (PropertyDefinition)parser.getContext().getNodes().pop();
		((BeanDefinition)parser.getContext().getNodes().peek()).getProperties().add(property);
	}

}
