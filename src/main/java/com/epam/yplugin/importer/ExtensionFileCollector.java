/*
 * Turns a hybris configuration file into the extension projects to import. It parses the file with
 * JAXB, then lists the extensioninfo.xml files under each scan path once the bin directory
 * placeholder is replaced. Starting from the extensions named in the file, it adds each match and,
 * recursively, the extensions that match requires. The platform project is added when a hybris
 * directory containing bin is found in the config file's directory or up to two levels above it,
 * and the config directory's own .project is always added.
 */
package com.epam.yplugin.importer;

import com.epam.yplugin.jaxb.extensions.ExtensionType;
import com.epam.yplugin.jaxb.extensions.Hybrisconfig;
import com.epam.yplugin.jaxb.extensions.ScanType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.bind.JAXB;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExtensionFileCollector {

	private static final int MIN_DEPTH = 0;

	//Hybris dir should not be farther then 2 directories
	private static final int PLATFORM_SEARCH_DEPTH = 2;

	private static final String HYBRIS_DIR_NAME = "hybris";

	private static final String BIN_DIR_NAME = "bin";

	private static final String PROJECT_FILE_NAME = ".project";

	private static final String EXTENSION_INFO_FILE_NAME = "extensioninfo.xml";

	/**
	 * Matches the literal text ${HYBRIS_BIN_DIR}; the dollar sign and braces are escaped because
	 * they are regex metacharacters.
	 */
	private static final String HYBRIS_BIN_DIR_PLACEHOLDER_REGEX = "\\$\\{HYBRIS_BIN_DIR\\}";

	private static final String PLATFORM_DIR_NAME = "platform";

	private static final String PLATFORM_PROJECT_PATH = PLATFORM_DIR_NAME + File.separator + PROJECT_FILE_NAME;

	private IOFileFilter extensionInfoFilter = new NameFileFilter(EXTENSION_INFO_FILE_NAME);

	private IOFileFilter excludePlatformFilter = new NameExcludeFileFilter(PLATFORM_DIR_NAME);

	public ExtensionFileCollector(IProgressMonitor monitor) {
	}

	public Collection collectExtensions(File configFile) {
		Hybrisconfig hybrisconfig = parseHybrisconfig(configFile);
		Collection extensionFiles = resolveDependencies(hybrisconfig,
				findScannedExtensionFiles(hybrisconfig, configFile));
		//Platform project file is included in the result when a hybris/bin dir is found.
		ExtensionProject platformProject = platformProjectFile(configFile);
		if (platformProject != null) {
			extensionFiles.add(platformProject);
		}
		extensionFiles.add(projectFileFor(configFile));
		return extensionFiles;
	}

	private List findScannedExtensionFiles(Hybrisconfig hybrisConfig, File hybrisConfigFile) {
		List files = new ArrayList();
		// Scan paths whose resolved directory does not exist are skipped silently; files from the
		// remaining paths are appended in configuration order.
		List pathList = hybrisConfig.getExtensions().getPath();
		for (Iterator it = pathList.iterator(); it.hasNext();) {
			ScanType scan = (ScanType) it.next();
			String dir = resolveBinDirPlaceholder(scan.getDir(), hybrisConfigFile);
			File scanDir = new File(dir);
			if (scanDir.exists()) {
				Collection foundFiles = listExtensionFiles(scanDir);
				files.addAll(foundFiles);
			}
		}
		return files;
	}

	/**
	 * Only names that match a scanned file seed the result; names with no match are dropped
	 * without error.
	 */
	private Collection resolveDependencies(Hybrisconfig hybrisConfig, List scannedFiles) {
		Collection dependentFiles = new HashSet();
		List names = getExtensionNames(hybrisConfig);
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			addDependencies(dependentFiles, name, scannedFiles);
		}
		return dependentFiles;
	}

	private List getExtensionNames(Hybrisconfig hybrisConfig) {
		List names = new ArrayList();
		List extensionList = hybrisConfig.getExtensions().getExtension();
		for (Iterator it = extensionList.iterator(); it.hasNext();) {
			ExtensionType extType = (ExtensionType) it.next();
			String name = extType.getName();

			if (StringUtils.isBlank(name)) {
				/*
				 * This is code for "hack" scenario name attribute is empty and name is actually
				 * in dir. Ex: <extension dir="/ext-content/cms2"/> (extension name is cms2)
				 */
				String dir = extType.getDir();
				if (!StringUtils.isBlank(dir)) {
					String dirName;
					// Example: dir C:\ext\cms2 keeps the text after the last backslash, giving
					// cms2; a dir ending in a separator gives an empty name, which is skipped.
					if (dir.contains("\\")) {
						// WINDOWS
						dirName = dir.substring(dir.lastIndexOf("\\") + 1);
					}
					else {
						// UNIX / LINUX / MACOS
						dirName = dir.substring(dir.lastIndexOf("/") + 1);						
					}
					if (!StringUtils.isBlank(dirName)) {
						names.add(dirName);
					}
				}
			}
			else {
				//normal scenario. name is in name attribute
				names.add(name);
			}
		}
		return names;
	}

	private ExtensionProject projectFileFor(File configFile) {
		File projectFile = new File(configFile.getParentFile(), PROJECT_FILE_NAME);
		return new ExtensionProject(projectFile);
	}

	private ExtensionProject platformProjectFile(File configFile) {
		String binDirPath = getHybrisBinDir(configFile);
		if (binDirPath == null) {
			return null;
		}
		File binDir = new File(binDirPath);
		File projectFile = new File(binDir, PLATFORM_PROJECT_PATH);
		return new ExtensionProject(projectFile);
	}

	/**
	 * Depth-first: adds the project for the matched extensioninfo.xml, then recurses for each name
	 * it requires against the same scanned list, so if A requires B and B requires C, all three
	 * are added.
	 */
	private void addDependencies(Collection hitList, String name, List scannedList) {
		File dir = findExtensionDir(name, scannedList);
		if (dir != null) {
			ExtensionProject project = new ExtensionProject(dir);
			hitList.add(project);
			List requiredExtensions = project.getRequiredExtensions();
			for (Iterator it = requiredExtensions.iterator(); it.hasNext();) {
				String sname = (String) it.next();
				addDependencies(hitList, sname, scannedList);
			}
		}
	}

	private File findExtensionDir(String name, List scannedList) {
		for (Iterator it = scannedList.iterator(); it.hasNext();) {
			File file = (File) it.next();
			// Matches on the name of the directory holding extensioninfo.xml, and the first hit
			// wins: .../custom/cms2/extensioninfo.xml matches cms2, and a later file under another
			// cms2 directory is never used.
			if (getExtensionName(file).equals(name)) {
				return file;
			}
		}
		return null;
	}

	private String getExtensionName(File extensionInfoFile) {
		return extensionInfoFile.getParentFile().getName();
	}

	private String resolveBinDirPlaceholder(String dir, File hybrisConfigFile) {
		String binDir = getHybrisBinDir(hybrisConfigFile);
		if (binDir == null) {
			return dir;
		}
		// quoteReplacement keeps backslashes and dollar signs in the bin path literal. Example:
		// ${HYBRIS_BIN_DIR}/custom with bin /srv/hybris/bin becomes /srv/hybris/bin/custom; when
		// no bin directory is found the text is returned unchanged.
		return dir.replaceAll(HYBRIS_BIN_DIR_PLACEHOLDER_REGEX, Matcher.quoteReplacement(binDir));
	}

	private String getHybrisBinDir(File hybrisConfigFile) {
		return findBinDir(hybrisConfigFile.getParentFile(), PLATFORM_SEARCH_DEPTH);
	}

	/**
	 * depth counts the parent levels still allowed: starting from 2 it checks the config
	 * directory, then its parent, then its grandparent, and stops when depth reaches 0.
	 */
	private String findBinDir(File dir, int depth) {
		String binDir = findBinDirIn(dir);
		if ((binDir == null) && (depth > MIN_DEPTH)) {
			binDir = findBinDir(dir.getParentFile(), --depth);
		}
		return binDir;
	}

	/**
	 * Looks only at direct child directories named hybris that contain an entry named bin, and
	 * returns that bin path in absolute form.
	 */
	private String findBinDirIn(File dir) {
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				if (HYBRIS_DIR_NAME.equals(file.getName())) {
					if (Arrays.asList(file.list()).contains(BIN_DIR_NAME)) {
						return file.getAbsolutePath() + File.separator + BIN_DIR_NAME;
					}
				}
			}
		}
		return null;
	}

	private Hybrisconfig parseHybrisconfig(File file) {
		return JAXB.unmarshal(file, Hybrisconfig.class);
	}

	private Collection listExtensionFiles(File dir) {
		// Recursion skips any directory named platform, so platform extensions under a scan path
		// are not collected here.
		return FileUtils.listFiles(dir, extensionInfoFilter, excludePlatformFilter);
	}
}
