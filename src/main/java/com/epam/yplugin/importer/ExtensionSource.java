package com.epam.yplugin.importer;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A source of extension projects. The subclass is chosen by whether the given path is a regular
 * file or not.
 */
public abstract class ExtensionSource {

	private static final String EXTENSION_INFO_FILE_NAME = "extensioninfo.xml";
	private static final String PLATFORM_DIR_NAME = "platform";

	private File file;
	private IProgressMonitor monitor;

	/**
	 * @param file file to import, either a directory or configuration file like hybrisconfig.xml
	 * @param monitor progress monitor
	 */
	public ExtensionSource(File file, IProgressMonitor monitor) {
		this.file = file;
		this.monitor = monitor;
	}

	/**
	 * Creates objects representing Eclipse projects which should be added to workspace.
	 *
	 * @return Collection of ExtensionProject
	 */
	public abstract Collection/*ExtensionProject*/ collectProjects();

	public static ExtensionSource create(File file, IProgressMonitor monitor) {
		// isFile is false for a path that does not exist, so such a path falls through to the
		// directory source.
		if (file.isFile()) {
			return new FileExtensionSource(file, monitor);
		} else {
			return new DirectoryExtensionSource(file, monitor);
		}
	}

	protected File getFile() {
		return file;
	}

	protected IProgressMonitor getMonitor() {
		return monitor;
	}
	
}
