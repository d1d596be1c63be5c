/*
 * Names one preference key under a named node and reads or writes it in any given IScopeContext.
 * When a working-copy manager is passed, reads and writes go through its working copy, so changes
 * stay pending until the manager applies them. getFirstValue walks an ordered array of contexts
 * and returns the first value that is set. Subclasses can replace getValue and setValue, and
 * getFirstValue then searches their storage instead.
 */
package com.epam.yplugin.impex.editor.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.ui.preferences.IWorkingCopyManager;

public class ScopedPreference {

    private final String nodeName;
    private final String key;

    public ScopedPreference(String nodeName, String key) {
        this.nodeName = nodeName;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    private IEclipsePreferences getPreferences(IScopeContext lookupContext, IWorkingCopyManager manager) {
        IEclipsePreferences preferences = lookupContext.getNode(nodeName);
        // A null manager reads and writes the live node directly.
        if (manager != null) {
            preferences = manager.getWorkingCopy(preferences);
        }
        return preferences;
    }

    public String getValue(IScopeContext lookupContext, IWorkingCopyManager manager) {
        IEclipsePreferences preferences = getPreferences(lookupContext, manager);
        // A null default means an unset key comes back as null, which getFirstValue treats as
        // absent.
        return preferences.get(key, null);
    }

    public String getFirstValue(IScopeContext[] contexts, boolean skipFirst,
                                IWorkingCopyManager manager) {
        // skipFirst true starts the search at index 1, skipping contexts[0]. The first non-null
        // value wins. An empty array, or no context holding the key, returns null.
        int start = skipFirst ? 1 : 0;
        for (int i = start; i < contexts.length; i++) {
            // Calls the overridable getValue, so a LocalPreference searches its map here.
            String value = getValue(contexts[i], manager);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public void setValue(IScopeContext scope, String value, IWorkingCopyManager manager) {
        // A null value removes the key so lookups fall through to the next context in
        // getFirstValue.
        if (value != null) {
            getPreferences(scope, manager).put(key, value);
        } else {
            getPreferences(scope, manager).remove(key);
        }
    }

    @Override
    public String toString() {
        // String.valueOf turns a null node name into "null", giving "null/key" instead of
        // throwing.
        return new StringBuilder(String.valueOf(nodeName)).append('/').append(key).toString();
    }

    public String getNodeName() {
        return nodeName;
    }
}
