/*
 * Handles a single configuration file by passing it to a new ExtensionFileCollector and returning
 * the projects collected from it.
 */
package com.epam.yplugin.importer;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

class FileExtensionSource extends ExtensionSource {

	public FileExtensionSource(File file, IProgressMonitor monitor) {
		super(file, monitor);
	}

	@Override
	public Collection collectProjects() {
		return new ExtensionFileCollector(getMonitor()).collectExtensions(getFile());
	}
}
