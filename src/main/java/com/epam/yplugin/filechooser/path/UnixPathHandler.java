/*
 * Handles Unix paths, where the whole filesystem sits under one root labelled by a slash and names
 * are case sensitive.
 */
package com.epam.yplugin.filechooser.path;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UnixPathHandler extends PathHandler {

    private static final String ROOT_PATH = "/";

    @Override
    public List splitPath(String path) {
        List files = Arrays.stream(path.split(escapedSeparator))
                .collect(Collectors.toList());
        // a path consisting only of separators splits into nothing
        if (files.isEmpty()) {
            files.add(ROOT_PATH);
        } else {
            // An absolute path such as /usr/bin splits into an empty string, usr and bin, and the
            // empty first element becomes the root label so it matches the tree root.
            files.set(0, ROOT_PATH);
        }
        return files;
    }

    @Override
    public String getRootLabel(File file) {
        return ROOT_PATH;
    }

    @Override
    public boolean isCaseSensitive() {
        return true;
    }
}
