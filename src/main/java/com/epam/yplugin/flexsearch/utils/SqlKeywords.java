/*
 * Provides a fixed list of 29 upper-case SQL keywords, built once in a static initializer and
 * exposed as an unmodifiable list.
 */
package com.epam.yplugin.flexsearch.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description The class SqlKeywords contains keywords for sql.
 * 
 */
public class SqlKeywords {

    public SqlKeywords() {

    }

    /**
     * @description Unmodifiable list of the sql keywords
     */
    public static final List KEYWORDS;

    static {
        
        // Entries run in non-increasing length, from DISTINCT with eight letters down to the
        // two-letter words; adding a keyword out of place breaks that order.
        List<String> keywords = new ArrayList<String>();
        
        keywords.add("DISTINCT");
        keywords.add("CONCAT");
        keywords.add("SELECT");
        keywords.add("EXISTS");
        keywords.add("WHERE");
        keywords.add("ORDER");
        keywords.add("UNION");
        keywords.add("COUNT");
        keywords.add("GROUP");
        keywords.add("DESC");
        keywords.add("FROM");
        keywords.add("NULL");
        keywords.add("LIKE");
        keywords.add("LEFT");
        keywords.add("JOIN");
        keywords.add("CASE");
        keywords.add("WHEN");
        keywords.add("THEN");
        keywords.add("ELSE");
        keywords.add("END");
        keywords.add("ASC");
        keywords.add("AND");
        keywords.add("NOT");
        keywords.add("AS");
        keywords.add("BY");
        keywords.add("OR");
        keywords.add("ON");
        keywords.add("IS");
        keywords.add("IN");
        
        // Wrapped so callers cannot change the shared list; add or remove on KEYWORDS throws
        // UnsupportedOperationException.
        KEYWORDS = Collections.unmodifiableList(keywords);
        }

}
