/*
 * Builds fixed keyword lists for the Impex editor in one static initializer: the header commands,
 * the header modifier names, the modifier values and the atomic values. Each list is filled
 * locally and then published through Collections.unmodifiableList, so calling add or set on a
 * public constant throws UnsupportedOperationException.
 */
package com.epam.yplugin.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImpexEditorKeywordsConstants {

    public static final List<String> IMPEX_COMMANDS_KEYWORDS;

    public static final List<String> IMPEX_MODIFIERS_KEYWORDS;

    public static final List<String> IMPEX_MODIFIER_VALUE_KEYWORDS;

    public static final List<String> IMPEX_ATOMIC_KEYWORDS;

    static {
        // The four header commands, all uppercase with underscores; any matching of case is left
        // to the callers.
        List<String> commandsList = new ArrayList<>();
        commandsList.add("INSERT");
        commandsList.add("INSERT_UPDATE");
        commandsList.add("REMOVE");
        commandsList.add("UPDATE");
        IMPEX_COMMANDS_KEYWORDS = Collections.unmodifiableList(commandsList);

        // The 23 modifier names are kept in case-insensitive alphabetical order and mix casing,
        // such as cacheUnique and ignorenull; keep that order when adding a name.
        List<String> modifiers = new ArrayList<>();
        modifiers.add("alias");
        modifiers.add("allownull");
        modifiers.add("batchmode");
        modifiers.add("cacheUnique");
        modifiers.add("cellDecorator");
        modifiers.add("collection-delimiter");
        modifiers.add("dateformat");
        modifiers.add("default");
        modifiers.add("forceWrite");
        modifiers.add("ignoreKeyCase");
        modifiers.add("ignorenull");
        modifiers.add("key2value-delimiter");
        modifiers.add("lang");
        modifiers.add("map-delimiter");
        modifiers.add("mode");
        modifiers.add("numberformat");
        modifiers.add("parallel");
        modifiers.add("path-delimiter");
        modifiers.add("pos");
        modifiers.add("processor");
        modifiers.add("translator");
        modifiers.add("unique");
        modifiers.add("virtual");
        IMPEX_MODIFIERS_KEYWORDS = Collections.unmodifiableList(modifiers);

        // The boolean literals plus the collection modes append, remove and replace.
        List<String> values = new ArrayList<>();
        values.add("true");
        values.add("false");
        values.add("append");
        values.add("remove");
        values.add("replace");
        IMPEX_MODIFIER_VALUE_KEYWORDS = Collections.unmodifiableList(values);

        // "true" and "false" also appear in the modifier-value list above, so a token can match
        // both lists.
        List<String> atomic = new ArrayList<>();
        atomic.add("true");
        atomic.add("false");
        IMPEX_ATOMIC_KEYWORDS = Collections.unmodifiableList(atomic);
    }
}
