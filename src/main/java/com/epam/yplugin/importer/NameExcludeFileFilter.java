/*
 * File filter that accepts every file except those whose own name, not path, exactly equals the
 * excluded name.
 */
package com.epam.yplugin.importer;

import java.io.File;

import org.apache.commons.io.filefilter.AbstractFileFilter;

public class NameExcludeFileFilter extends AbstractFileFilter {

	private String excludedName;
	
	public NameExcludeFileFilter(String excludedName) {
		this.excludedName = excludedName;
	}
	@Override
	public boolean accept(File file) {
		return !file.getName().equals(excludedName);
	}
		
}
