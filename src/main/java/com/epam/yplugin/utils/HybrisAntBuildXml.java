/*
 * Builds the full path of the Ant launch script under the platform extension folder. It looks for
 * an Apache Ant directory there and appends bin plus the script that suits the running operating
 * system.
 */
package com.epam.yplugin.utils;

import com.epam.yplugin.extension.manager.HybrisTemplateExtensionManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Objects;

import org.apache.commons.io.filefilter.RegexFileFilter;

public class HybrisAntBuildXml {
	/**
	 * Ignores case and must match the whole name, as with apache-ant or apache-ant-1.9.1.
	 */
	private static final FileFilter ANT_DIR_FILE_FILTER = new RegexFileFilter("(?iu)apache-ant(-\\d(.\\d)*)?");
	
	/**
	 * The OS name is read and lower-cased once, at class load. Any name containing win selects the
	 * batch script.
	 */
	private static final String OS_NAME = System.getProperty("os.name").toLowerCase();
	private static final String WINDOWS_SCRIPT = "ant.bat";
	private static final String UNIX_SCRIPT = "ant.sh";
	private static final String BIN = "bin";
	private static final int FIRST_FOUND_INDEX = 0;
	
	private HybrisAntBuildXml() {		
	}
	
	public static String getAntExecutor() {
		File platformDirectory = HybrisTemplateExtensionManager.getPlatformExtensionPath().toFile();
		File[] directories = platformDirectory.listFiles(ANT_DIR_FILE_FILTER);
		
		// listFiles returns null when the platform path is not a readable directory, so a null
		// result and an empty result both end here.
		if (Objects.isNull(directories) || directories.length < 1) {
            throw new IllegalStateException("Can not find ant directory. It should be located in " + platformDirectory);
        }
		
		// With several matches, the first array entry is used, and File.listFiles promises no
		// order. On Linux this gives a path such as <platform>/apache-ant-1.9.1/bin/ant.sh.
		return new StringBuilder(directories[FIRST_FOUND_INDEX].getAbsolutePath()).append(File.separator)
				.append(BIN).append(File.separator)
				.append(OS_NAME.contains("win") ? WINDOWS_SCRIPT : UNIX_SCRIPT)
				.toString();
	}
}
