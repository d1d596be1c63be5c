/*
 * Helpers for impex content. One returns the cached item set for a key, or a new empty set when
 * the key is absent; the other collects the $variable names declared in the document.
 */
package com.epam.yplugin.impex.editor.variables;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.impex.editor.contentassist.proposals.CompletionContext;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableUtils {
	/**
	 * MULTILINE makes ^ match at every line start, so a line such as '  $catalog = x' yields
	 * '$catalog' after trim, and duplicate names collapse in the set.
	 */
	private static final Pattern VARIABLE_PATTERN = Pattern.compile("^\\s*+\\$\\w++\\s*+", Pattern.MULTILINE);

    public static Set getValuesForKey(String key)
    {
        Set items = null;
        if(CacheManager.getInstance().getMap().get(key) != null) {
            items = ((ItemGroup)CacheManager.getInstance().getMap().get(key)).getItems();
        } else {
            items = new HashSet();
        }

        return items;

    }

    public static Set findVariables(CompletionContext context) {
        final Set variables = new HashSet();
        final Matcher matcher = VARIABLE_PATTERN.matcher(context.getDocument().get());
        while (matcher.find()) {
            variables.add(matcher.group().trim());
        }
        return variables;
    }


}
