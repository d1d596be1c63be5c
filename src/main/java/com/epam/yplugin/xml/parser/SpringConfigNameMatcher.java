/*
 * Supplies "-spring.xml" as the suffix returned by the getSuffix hook inherited from
 * ItemsXmlVisitor.
 */
package com.epam.yplugin.xml.parser;

import com.epam.yplugin.scan.ItemsXmlVisitor;

public class SpringConfigNameMatcher extends ItemsXmlVisitor {

	private static final String SUFFIX = "-spring.xml";

	@Override
	protected String getSuffix() {
		return SUFFIX;
	}
	
}
