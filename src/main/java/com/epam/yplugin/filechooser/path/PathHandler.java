/*
 * Handles paths per operating system by splitting typed paths into names, labelling filesystem
 * roots and reporting case sensitivity, while forCurrentOs picks the Windows or Unix subclass.
 */
package com.epam.yplugin.filechooser.path;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class PathHandler {

    String separator = File.separator;
    /**
     * Escaped because splitPath hands it to String.split, which reads it as a regex.
     */
    String escapedSeparator = StringEscapeUtils.escapeJava(separator);

    public abstract List splitPath(String path);

    public abstract String getRootLabel(File file);

    public abstract boolean isCaseSensitive();

    public static PathHandler forCurrentOs() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new WindowsPathHandler();
        } else {
            return new UnixPathHandler();
        }
    }
}
