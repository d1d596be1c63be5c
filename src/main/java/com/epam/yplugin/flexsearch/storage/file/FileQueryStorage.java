/*
 * Keeps one query as a plain file under the platform user location, read whole by getQuery and
 * overwritten by setQuery; both return or write nothing when there is no user location.
 */
package com.epam.yplugin.flexsearch.storage.file;

import com.epam.yplugin.flexsearch.storage.QueryStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class FileQueryStorage implements QueryStorage {

	private static final String PLUGIN_PACKAGE = "com.epam.yplugin";
	private static final String QUERY_FILE_NAME = "query";
	private static final String QUERY_FILE_PATH = PLUGIN_PACKAGE + '/' + QUERY_FILE_NAME;

	/**
	 * SneakyThrows lets checked exceptions from the file calls escape undeclared; a missing
	 * directory and file are created first, so the first read returns empty content.
	 */
	@Override
	@SneakyThrows
	public String getQuery() {
		Location instanceLocation = Platform.getUserLocation();
		if (instanceLocation != null) {
			InputStream input = null;
			try {
				URL instanceUrl = FileLocator.toFileURL(instanceLocation.getURL());

				File pluginDirectory = new File(instanceUrl.getPath() + '/' + PLUGIN_PACKAGE);

				if (!pluginDirectory.exists()) {
					pluginDirectory.mkdirs();
				}

				File resultFile = new File(FileLocator.toFileURL(instanceUrl).getPath() + QUERY_FILE_PATH);

				// createNewFile does nothing when the file exists, so later reads see the stored
				// query.
				resultFile.createNewFile();

				URI uri = resultFile.toURI();

				input = uri.toURL().openStream();

				return IOUtils.toString(input);
			} finally {
				IOUtils.closeQuietly(input);
				instanceLocation.release();
			}
		}
		return null;
	}

	@Override
	public void setQuery(final String query) throws IOException {
		Location instanceLocation = Platform.getUserLocation();
		if (instanceLocation != null) {
			// Writing does not wait: a location already locked fails at once with an IOException,
			// and the lock taken here is released in finally even if the write fails.
			if (instanceLocation.isLocked()) {
				throw new IOException("User location is locked");
			} else {
				try {
					instanceLocation.lock();

					URL instanceUrl = FileLocator.toFileURL(instanceLocation.getURL());

					if (instanceUrl != null) {

						File queryFile = new File(FileLocator.toFileURL(instanceUrl).getPath() + QUERY_FILE_PATH);

						FileUtils.writeStringToFile(queryFile, query);
					}
				} finally {
					instanceLocation.release();
				}
			}

		}

	}
}
