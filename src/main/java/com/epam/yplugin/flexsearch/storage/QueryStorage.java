/*
 * Contract for reading and writing the single saved query text.
 */
package com.epam.yplugin.flexsearch.storage;

import java.io.IOException;

public interface QueryStorage {

	String getQuery() throws IOException;

	void setQuery(String text) throws IOException;
}
