package com.epam.yplugin.core;

import org.eclipse.ui.dialogs.SearchPattern;

/**
 * The class is to to check if pattern is equals to string representation of some attribute in table.
 */
public class PatternMatcher {
    public static boolean matchesPattern(String type, String searchPattern) {
        SearchPattern pattern = new SearchPattern(SearchPattern.RULE_CAMELCASE_MATCH);
        pattern.setPattern(searchPattern);
        return pattern.matches(type);
    }
}
