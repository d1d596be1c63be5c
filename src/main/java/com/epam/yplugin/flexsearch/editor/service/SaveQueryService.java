/*
 * Contract for persisting the editor's query text and reading it back as one string.
 */
package com.epam.yplugin.flexsearch.editor.service;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public interface SaveQueryService {

    String restoreQuery() throws IOException;

    void saveQuery(String query) throws JsonSyntaxException, IOException;

}
