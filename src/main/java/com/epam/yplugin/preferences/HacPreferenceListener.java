/*
 * Reacts to edits of the console hostname, username and password preferences: each such change
 * writes the new value's string form back into the plugin's preference store and raises a static
 * refresh flag. The flag is shared by all listener instances and read through isRefreshNeeded.
 * PreferenceInitializer clears it when defaults are set and registers this listener on the store.
 */
package com.epam.yplugin.preferences;

import com.epam.yplugin.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class HacPreferenceListener implements IPropertyChangeListener {

  private static boolean refreshNeeded;

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    String property = event.getProperty();
    switch (property) {
      case "hacPasswordPreference":
        store.setValue("hacPasswordPreference", event.getNewValue().toString());
        setRefreshNeeded(true);
        break;
      case "hacHostnamePreference":
        store.setValue("hacHostnamePreference", event.getNewValue().toString());
        setRefreshNeeded(true);
        break;
      case "hacUsernamePreference":
        store.setValue("hacUsernamePreference", event.getNewValue().toString());
        setRefreshNeeded(true);
        break;
      // Other keys, such as editor colours or the classpath switch, leave the flag as it is.
      default:
        break;
    }
  }

  public static void setRefreshNeeded(boolean refresh) {
    refreshNeeded = refresh;
  }

  public static boolean isRefreshNeeded() {
    return refreshNeeded;
  }
}
