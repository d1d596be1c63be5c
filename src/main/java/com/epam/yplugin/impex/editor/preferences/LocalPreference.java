/*
 * Keeps a preference in memory under the node name "local", in a map keyed by scope context
 * instead of a preference node. The working-copy manager is ignored, so values never reach a
 * preference store.
 */
package com.epam.yplugin.impex.editor.preferences;

import java.util.HashMap;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.ui.preferences.IWorkingCopyManager;

class LocalPreference extends ScopedPreference {

    private final HashMap values;

    private LocalPreference(String key) {
        super("local", key);
        values = new HashMap();
    }

    @Override
    public String getValue( IScopeContext lookupContext, IWorkingCopyManager manager) {
        // A context with no stored value returns null, so getFirstValue moves on to the next
        // context.
        return ( String ) values.get(lookupContext);
    }

    @Override
    public void setValue( IScopeContext scope, String value,  IWorkingCopyManager manager) {
        // A null value removes the entry rather than storing null.
        if (value != null) {
            values.put(scope, value);
        } else {
            values.remove(scope);
        }
    }
}
