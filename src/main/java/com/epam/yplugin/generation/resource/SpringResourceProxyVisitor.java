/*
 * Reuses the inherited visitor unchanged, differing only in returning "-spring.xml" from
 * getResourceSuffix.
 */
package com.epam.yplugin.generation.resource;

import com.epam.yplugin.typesystem.jobs.ItemsXMLResourceProxyVisitor;

public class SpringResourceProxyVisitor extends ItemsXMLResourceProxyVisitor {

	private static final String SPRING_RESOURCE_SUFFIX = "-spring.xml";

	@Override
	protected String getResourceSuffix() {
		return SPRING_RESOURCE_SUFFIX;
	}


}
