/*
 * Gathers the refs inside a list tag: the start swaps in an empty list for RefTagHandler to fill,
 * and the end stores it as the values of the PropertyDefinition on top of the node stack, so a
 * list must sit inside a property.
 */
package com.epam.yplugin.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import com.epam.yplugin.definition.model.PropertyDefinition;

final class ListTagHandler extends ElementHandler {

	ListTagHandler(ConverterParser converterParser) {
		super(converterParser);
	}

	void handleStart(String qName, Attributes attributes) {
		parser.getContext().setListValues(new ArrayList());
		parser.getContext().getElements().push(qName);
	}

	void handleEnd() {
		PropertyDefinition property = (PropertyDefinition)parser.getContext().getNodes().peek();
		property.setValues(parser.getContext().getListValues());
	}

}
