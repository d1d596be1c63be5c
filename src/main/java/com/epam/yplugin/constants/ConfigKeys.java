package com.epam.yplugin.constants;

/**
 * The Class ConfigKeys contains key values for preferences page.
 */
public class ConfigKeys {

	/** The hac host name key. */
	public static final String hacHostnameKey = "hacHostnamePreference";

	/** The hac username key. */
	public static final String hacUsernameKey = "hacUsernamePreference";

	/** The hac password key. */
	public static final String hacPasswordKey = "hacPasswordPreference";

	/** The default hac url. */
	public static final String defaultHacUrl = "https://localhost:9002";

	/** The default username. */
	public static final String defaultUsername = "admin";

	/** The default password. */
	public static final String defaultPassword = "nimda";

	/** The impex command color key. */
	public static final String impexCommandColorKey = "IMPEX_COMMAND_COLORE";

	/** The impex text color key. */
	public static final String impexTextColorKey = "IMPEX_TEXT_COLORE";

	/** The impex variable key. */
	public static final String impexVariableKey = "IMPEX_VARIABLE";

	/** The impex header type key. */
	public static final String impexHeaderTypeKey = "IMPEX_HEADER_TYPE";

	/** The impex modifier key. */
	public static final String impexModifierKey = "IMPEX_MODIFIER";

	/** The impex atomic key. */
	public static final String impexAtomicKey = "IMPEX_ATOMIC";

	/** The impex comments key. */
	public static final String impexCommentsKey = "IMPEX_COMMENTS";

	/** The impex translator key. */
	public static final String impexTranslatorKey = "IMPEX_TRANSLATOR";

	/** The impex link key. */
	public static final String impexLinkKey = "IMPEX_LINK";

	/** The flex search command color key. */
	public static final String flexSearchCommandColorKey = "FLEX_SEARCH_COMMAND_COLOR";

	/** The flex search text color key. */
	public static final String flexSearchTextColorKey = "FLEX_SEARCH_TEXT_COLOR";

	/** The flex search attribute color key. */
	public static final String flexSearchAttributeColorKey = "FLEX_SEARCH_ATTRIBUTE_COLOR";

	/** The flex search type color key. */
	public static final String flexSearchTypeColorKey = "FLEX_SEARCH_TYPE_COLOR";

	/** The flex search string color key. */
	public static final String flexSearchStringColorKey = "FLEX_SEARCH_STRING_COLOR";

	/** The classpath preference key. */
	public static final String	classpathPreferenceKey = "classpathPreference";
}
