/*
 * Keeps one query as a text file named by QUERY_FILE in a folder named by PLUGIN_ID under the
 * Eclipse user location. restoreQuery creates the folder and an empty file on first use, so it
 * then returns an empty string instead of failing, and returns null only when no user location
 * exists. saveQuery overwrites the file while holding the location lock. Both sides use the
 * platform default charset.
 */
package com.epam.yplugin.flexsearch.editor.service.impl;

import com.epam.yplugin.flexsearch.editor.service.SaveQueryService;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class SaveQueryServiceImpl implements SaveQueryService {

    @Override
    public String restoreQuery() throws IOException {
        final Location instanceLocation = Platform.getUserLocation();
        if (instanceLocation != null) {
            InputStream is = null;
            try {
                // toFileURL turns the location URL into a local file URL so its path can be used
                // to build File objects.
                final URL url = FileLocator.toFileURL(instanceLocation.getURL());
                final File directory = new File(url.getPath() + '/' + PLUGIN_ID);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                final File queryFile = new File(FileLocator.toFileURL(url)
                        .getPath()
                        + FULL_PATH);
                queryFile.createNewFile();
                is = queryFile.toURI().toURL().openStream();
                return IOUtils.toString(is);
            } finally {
                IOUtils.closeQuietly(is);
                instanceLocation.release();
            }
        }

        return null;
    }

    @Override
    public void saveQuery(final String query) throws JsonSyntaxException, IOException {
        final Location instanceLocation = Platform.getUserLocation();
        if (instanceLocation != null) {
            // A location that is already locked makes the save fail with an IOException instead of
            // waiting for the lock.
            if (instanceLocation.isLocked()) {
                throw new IOException("User location is locked, query not saved");
            } else {
                try {
                    instanceLocation.lock();
                    final URL url = instanceLocation.getURL();
                    final URL fileUrl = FileLocator.toFileURL(url);
                    if (fileUrl != null) {
                        final File queryFile = new File(FileLocator.toFileURL(fileUrl)
                                .getPath()
                                + FULL_PATH);
                        FileUtils.writeStringToFile(queryFile, query);
                    }
                } finally {
                    // Releasing in finally means a failed write does not leave the location
                    // locked.
                    instanceLocation.release();
                }
            }
        }
    }

    private static final String PLUGIN_ID = "com.epam.yplugin";
    private static final String QUERY_FILE = "query";
    private static final String FULL_PATH = PLUGIN_ID + "/" + QUERY_FILE;

}
