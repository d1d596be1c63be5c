/*
 * Holds string keys and default values for the plugin preference store. The store covers the hAC
 * connection settings, the colour slots for the Impex and FlexibleSearch editors, and the
 * extension classpath option.
 */
package com.epam.yplugin.constants;

public class HybrisPreferencesConstants {

    /**
     * These are lookup keys into the preference store, not values; each is paired with the
     * DEFAULT_ constant of the same suffix below.
     */
    public static final String PREFERENCE_HOSTNAME = "hacHostnamePreference";
    public static final String PREFERENCE_USERNAME = "hacUsernamePreference";
    public static final String PREFERENCE_PASSWORD = "hacPasswordPreference";

    /**
     * These are fallback connection values used until the user sets the matching preference.
     */
    public static final String DEFAULT_HOSTNAME = "https://localhost:9002";
    public static final String DEFAULT_USERNAME = "admin";
    public static final String DEFAULT_PASSWORD = "nimda";

    /* Impex Colors Palette */
    public static final String IMPEX_COMMAND_COLOR = "IMPEX_COMMAND_COLORE";

    public static final String IMPEX_TEXT_COLOR = "IMPEX_TEXT_COLORE";

    public static final String IMPEX_VARIABLE_COLOR = "IMPEX_VARIABLE";

    public static final String IMPEX_HEADER_TYPE_COLOR = "IMPEX_HEADER_TYPE";

    public static final String IMPEX_MODIFIER_COLOR = "IMPEX_MODIFIER";

    public static final String IMPEX_ATOMIC_COLOR = "IMPEX_ATOMIC";

    public static final String IMPEX_COMMENTS_COLOR = "IMPEX_COMMENTS";

    public static final String IMPEX_TRANSLATOR_COLOR = "IMPEX_TRANSLATOR";

    public static final String IMPEX_LINK_COLOR = "IMPEX_LINK";

    /*Flex Search Colors Palette*/

    public static final String FLEX_SEARCH_COMMAND_COLOR = "FLEX_SEARCH_COMMAND_COLOR";

    public static final String FLEX_SEARCH_TEXT_COLOR = "FLEX_SEARCH_TEXT_COLOR";

    public static final String FLEX_SEARCH_ATTRIBUTE_COLOR = "FLEX_SEARCH_ATTRIBUTE_COLOR";

    public static final String FLEX_SEARCH_TYPE_COLOR = "FLEX_SEARCH_TYPE_COLOR";

    public static final String FLEX_SEARCH_STRING_COLOR = "FLEX_SEARCH_STRING_COLOR";

    /*Extension Settings*/

    public static final String EXTENSION_CLASSPATH_REQUIRED = "classpathPreference";

}
