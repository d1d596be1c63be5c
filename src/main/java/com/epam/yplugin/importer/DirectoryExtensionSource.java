/*
 * Imports from a chosen directory by finding every extensioninfo.xml beneath it and wrapping each
 * found file in an ExtensionProject, keeping the order of the file listing.
 */
package com.epam.yplugin.importer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.eclipse.core.runtime.IProgressMonitor;

class DirectoryExtensionSource extends ExtensionSource {

	private IOFileFilter extensionInfoFilter = new NameFileFilter("extensioninfo.xml");

	private IOFileFilter excludePlatformFilter = new NameExcludeFileFilter("platform");

	public DirectoryExtensionSource(File file, IProgressMonitor monitor) {
		super(file, monitor);
	}

	@Override
	public Collection collectProjects() {
		Collection files = findExtensionFiles(getFile());
		List projects = new ArrayList(files.size());
		for (Iterator it = files.iterator(); it.hasNext();) {
			File file = (File) it.next();
			projects.add(createProject(file));
		}
		return projects;
	}

	private ExtensionProject createProject(File file) {
		return new ExtensionProject(file);
	}

	private Collection findExtensionFiles(File file) {
		// listFiles recurses only into subdirectories the exclude filter accepts, so no directory
		// named platform is searched, at any depth.
		return FileUtils.listFiles(file, extensionInfoFilter, excludePlatformFilter);
	}
}
