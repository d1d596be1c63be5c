/*
 * Serializable holder of import history: the latest localextensions.xml path and a list of
 * extension folder paths, read and written as a whole by the import history service.
 */
package com.epam.yplugin.extensionloader.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * History of localExstensions.xml paths and folder paths
 */
public class History implements Serializable {

    private static final int DEFAULT_SIZE = 5;

    private List<String> localExtensionPath;
    private List<String> extensionFolders;

    public History() {
        // Starts as a one-element list holding null, so get(0) works and yields null before any
        // path is set.
        localExtensionPath = Collections.singletonList(null);
        extensionFolders = new ArrayList<>(DEFAULT_SIZE);
    }

    public List<String> getLocalExtensionPath() {
        return localExtensionPath;
    }

    public void setLocalExtensionPath(String path) {
        localExtensionPath = Collections.singletonList(path);
    }

    public List<String> getExtensionFolders() {
        return extensionFolders;
    }

    public void setExtensionFolders(String path) {
        extensionFolders.add(path);
    }
}
