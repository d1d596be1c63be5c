/*
 * Tests an item against a pattern with Eclipse's camel-case search rule, so for example PM can
 * match ProductModel.
 */
package com.epam.yplugin.utils;

import org.eclipse.ui.dialogs.SearchPattern;

public class SearchUtil {
    
    public static boolean matchesWithCamelCase( String item, String pattern ) {
        SearchPattern searchPattern = new SearchPattern( SearchPattern.RULE_CAMELCASE_MATCH );
        searchPattern.setPattern( pattern );
        return searchPattern.matches( item );
    }

}
