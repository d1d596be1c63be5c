/*
 * Handles Windows paths, which are matched case-insensitively against one tree root per drive.
 */
package com.epam.yplugin.filechooser.path;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WindowsPathHandler extends PathHandler {

    @Override
    public List splitPath(String path) {
        return Arrays.asList(path.split(escapedSeparator));
    }

    @Override
    public String getRootLabel(File file) {
        // Drops the trailing separator, so a root of C:\ is labelled C:, which matches the first
        // element splitPath returns for C:\Users.
        return file.getPath().substring(0, file.getPath().lastIndexOf(separator));
    }

    @Override
    public boolean isCaseSensitive() {
        return false;
    }
}
