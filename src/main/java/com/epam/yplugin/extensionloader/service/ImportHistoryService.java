/*
 * Keeps the import history in a serialized file under the plugin metadata location, loading it
 * once on construction and rewriting the whole file after every change. Folder paths form a list
 * of at most five entries, with the last used one put at the front. The localextensions.xml path
 * keeps only the latest value.
 */
package com.epam.yplugin.extensionloader.service;

import com.epam.yplugin.utils.PluginMetadataLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.impl.SimpleLog;

/**
 * The service for keeping history information and managing it.
 *
 */
public class ImportHistoryService {

    private static final SimpleLog LOG = new SimpleLog(ImportHistoryService.class.getName());
    private static final String HISTORY_FILE = "importhistory.data";
    private static final int MAX_SIZE = 5;
    private History history;

    public ImportHistoryService() {
        this.history = getHistory();
    }

    public void addLocalExtensionPath(String path) {
        history.setLocalExtensionPath(path);
        saveHistory();
    }

    /**
     * A new path first frees room, then is appended and swapped to index 0; with [a, b, c], adding
     * d gives [a, b, c, d] and then [d, b, c, a]. An existing path is only swapped with the first
     * entry.
     */
    public void addExtensionFolder(String path) {
        if (!history.getExtensionFolders().contains(path)) {
            checkSize();
            history.setExtensionFolders(path);
        }
        swapElements(path);
        saveHistory();
    }

    public String getLocalExtensionPath() {
        return history.getLocalExtensionPath().get(0);
    }

    public Collection<String> getExtensionsFoldersPaths() {
        return history.getExtensionFolders();
    }

    /**
     * When five folders are stored, the last one at index 4 is dropped before appending, so the
     * list does not grow past five.
     */
    private void checkSize() {
        if (history.getExtensionFolders().size() == MAX_SIZE) {
            history.getExtensionFolders().remove(MAX_SIZE - 1);
        }
    }

    private void swapElements(String path) {
        int lastUsedIndex = history.getExtensionFolders().indexOf(path);
        Collections.swap(history.getExtensionFolders(), lastUsedIndex, 0);
    }

    /**
     * A missing, unreadable or incompatible file is logged and replaced by an empty history, so
     * the caller always gets an object.
     */
    private History getHistory() {
        History history = null;

        try {
            File file = new File(PluginMetadataLocation.PLUGIN_METADATA_LOCATION, HISTORY_FILE);
            if (file.exists()) {
                try (FileInputStream fileIn = new FileInputStream(file);
                     ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
                    history = (History) objectIn.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            LOG.error(e.getMessage());
        }
        return history == null ? new History() : history;
    }

    private void saveHistory() {
        File file = new File(PluginMetadataLocation.PLUGIN_METADATA_LOCATION, HISTORY_FILE);

        try (FileOutputStream fileOut = new FileOutputStream(file);
             ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
            objectOut.writeObject(history);
        } catch (IOException e) {
            LOG.error(e.getMessage());
        }
    }
}
