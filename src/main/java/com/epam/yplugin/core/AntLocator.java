package com.epam.yplugin.core;

import com.epam.yplugin.generation.ExtensionScanner;

import java.io.File;
import java.io.FileFilter;
import java.util.Objects;

import org.apache.commons.io.filefilter.RegexFileFilter;

/**
 * The class tries to find ant binary for appropriate operating system in the platform directory.
 */
public class AntLocator {
    private static final FileFilter ANT_DIRECTORY_FILTER = new RegexFileFilter("(?iu)apache-ant(-\\d(.\\d)*)?");
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();
    private static final String ANT_BAT_NAME = "ant.bat";
    private static final String ANT_SH_NAME = "ant.sh";
    private static final String BIN_DIR_NAME = "bin";
    private static final int ZERO = 0;

    private AntLocator() {
    }

    /**
     * The method locates the apache-ant directory in the platform directory and returns the path to the ant script
     * of the first matching directory found.
     */
    public static String getAntExecutablePath() {
        File platformDir = ExtensionScanner.getPlatformPath().toFile();
        File[] files = platformDir.listFiles(ANT_DIRECTORY_FILTER);
        if (Objects.isNull(files) || files.length < 1)
            throw new IllegalStateException("Can not find ant directory. It should be located in " + platformDir);

        return files[ZERO].getAbsolutePath()
                + File.separator
                + BIN_DIR_NAME
                + File.separator
                + (OS_NAME.contains("win") ? ANT_BAT_NAME : ANT_SH_NAME);
    }
}
