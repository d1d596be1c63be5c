/*
 * Picks how project records are collected for a given path. A regular file is taken as
 * localextensions.xml and passed to HybrisProjectsBuildAnalyzer, which resolves required
 * extensions and their dependencies. Anything else is scanned as a directory, giving one record
 * per extensioninfo.xml found outside platform folders. Both strategies read the path and monitor
 * stored by the base class.
 */
package com.epam.yplugin.extensionloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ProjectFinderStrategy {

	private static final String EXTENSION_INFO_XML = "extensioninfo.xml";

	private static final String PLATFORM = "platform";

	private File localextensions;

	private IProgressMonitor monitor;

	public ProjectFinderStrategy(File localextensions, IProgressMonitor monitor) {
		this.localextensions = localextensions;
		this.monitor = monitor;
	}

	public static ProjectFinderStrategy getStrategy(File localextensions, IProgressMonitor monitor) {
		// isFile is false for directories and for paths that do not exist, so both go to the
		// directory strategy.
		if (localextensions.isFile()) {
			return new ProjectFinderByLocalextensionsXmlStrategy(localextensions, monitor);
		} else {
			return new ProjectFinderByDirectoryStrategy(localextensions, monitor);
		}
	}

	public abstract Collection<ProjectRecord> getProjectRecords();

	protected File getPath() {
		return localextensions;
	}

	protected IProgressMonitor getMonitor() {
		return this.monitor;
	}

	private static class ProjectFinderByDirectoryStrategy extends ProjectFinderStrategy {

		private IOFileFilter nameFileFilter = new NameFileFilter(EXTENSION_INFO_XML);
		private IOFileFilter platformExclusiveFilter = new HybrisProjectsBuildAnalyzer.ExclusiveDirectoryFileFilter(PLATFORM);

		public ProjectFinderByDirectoryStrategy(File localextensions, IProgressMonitor monitor) {
			super(localextensions, monitor);
		}

		@Override
		public Collection<ProjectRecord> getProjectRecords() {
			// Unlike the XML strategy, no requires filtering is applied: every extension found
			// becomes a record, and records sharing a folder name are all kept since a list is
			// used.
			final Collection<File> foundedFiles = foundExtensionInfoFilesExcludePlatform(getPath());
			List<ProjectRecord> records = new ArrayList<>(foundedFiles.size());
			for (File oneOfTheFoundFiles : foundedFiles) {
				ProjectRecord record = createRecord(oneOfTheFoundFiles);
				records.add(record);
			}
			return records;
		}

		/**
		 * The record takes the extensioninfo.xml file and keeps its parent folder as the project
		 * folder.
		 */
		private ProjectRecord createRecord(File path) {
			return new ProjectRecord(path);
		}

		private Collection<File> foundExtensionInfoFilesExcludePlatform(File directory) {
			return FileUtils.listFiles(directory, nameFileFilter, platformExclusiveFilter);
		}

	}
	
	private static class ProjectFinderByLocalextensionsXmlStrategy extends ProjectFinderStrategy {

		public ProjectFinderByLocalextensionsXmlStrategy(File localextensions, IProgressMonitor monitor) {
			super(localextensions, monitor);
		}

		@Override
		public Collection<ProjectRecord> getProjectRecords() {
			HybrisProjectsBuildAnalyzer hybrisProjectsBuildAnalyzer = new HybrisProjectsBuildAnalyzer(getMonitor());
			return hybrisProjectsBuildAnalyzer.getProjectRecords(getPath());
		}

	}

}
