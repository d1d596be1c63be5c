/*
 * Records each alias tag in the context's alias map, keyed by its name attribute, with one list
 * per name that gains one entry per tag, duplicates included; a missing attribute is stored as
 * null.
 */
package com.epam.yplugin.xml.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import com.epam.yplugin.definition.model.BeanDefinitionKeys;

final class AliasTagHandler extends ElementHandler {

	AliasTagHandler(ConverterParser converterParser) {
		super(converterParser);
	}

	void handleStart(String qName, Attributes attributes) {
		parser.getContext().getElements().push(qName);
		
		String name = attributes.getValue(BeanDefinitionKeys.NAME);
		String alias = attributes.getValue(BeanDefinitionKeys.ALIAS);
		
		Map aliases = parser.getContext().getAliases();
		if (!aliases.containsKey(name)) {
			aliases.put(name, new ArrayList());
		}
		
		((List)aliases.get(name)).add(alias);
	}

}
