/*
 * Pushes the beans root tag so the pop in endElement for its end tag stays balanced; it builds no
 * definition.
 */
package com.epam.yplugin.xml.parser;

import org.xml.sax.Attributes;

final public class BeansTagHandler extends ElementHandler {

	protected BeansTagHandler(SpringXmlHandler parser) {
		super(parser);
	}

	void handleStart(String qName, Attributes attributes) {
		parser.getContext().getElements().push(qName);
	}
	
}
