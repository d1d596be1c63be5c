/*
 * Sets default values for the console connection, the ImpEx and FlexibleSearch editor colours and
 * the list of disabled content-assist computers. Colour defaults go through PreferenceConverter so
 * they are stored in its RGB format. The same run clears HacPreferenceListener's refresh flag and
 * registers a listener on the store so later edits raise it. getDisabledComputers and
 * setDisabledComputers convert between that list, kept as one delimited string, and an array, and
 * the setter reloads the content-assist registry after saving.
 */
package com.epam.yplugin.preferences;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalComputerRegistry;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
  /**
   * Key under which the disabled computer names are kept as one delimited string.
   */
  public static final String DISABLED_COMPUTERS_KEY
      = "content_assist_disabled_computers"; //$NON-NLS-1$

  /**
   * A delimiter used for storing preference values.
   */
  public static final String DELIMITER = "\0"; //$NON-NLS-1$

  /**
   * Initialize default preference values.
   */
  public void initializeDefaultPreferences() {
    var store = Activator.getDefault().getPreferenceStore();

    store.setDefault("hacHostnamePreference", "https://localhost:9002");
    store.setDefault("hacUsernamePreference", "admin");
    store.setDefault("hacPasswordPreference", "nimda");
    // The flag starts false each time defaults are set.
    HacPreferenceListener.setRefreshNeeded(false);

    PreferenceConverter.setDefault(store, "IMPEX_TEXT_COLORE",
        new RGB(0, 0, 0));
    PreferenceConverter.setDefault(store, "IMPEX_COMMAND_COLORE",
        new RGB(34, 34, 255));
    PreferenceConverter.setDefault(store, "IMPEX_ATOMIC",
        new RGB(116, 1, 223));
    PreferenceConverter.setDefault(store, "IMPEX_HEADER_TYPE",
        new RGB(1, 223, 1));
    PreferenceConverter.setDefault(store, "IMPEX_MODIFIER",
        new RGB(255, 0, 255));
    PreferenceConverter.setDefault(store, "IMPEX_VARIABLE",
        new RGB(0, 191, 255));
    PreferenceConverter.setDefault(store, "IMPEX_COMMENTS",
        new RGB(165, 42, 42));
    PreferenceConverter.setDefault(store, "IMPEX_TRANSLATOR",
        new RGB(128, 128, 0));
    PreferenceConverter.setDefault(store, "IMPEX_LINK",
        new RGB(249, 75, 92));

    PreferenceConverter.setDefault(store, "FLEX_SEARCH_TEXT_COLOR",
        new RGB(0, 0, 0));
    PreferenceConverter.setDefault(store, "FLEX_SEARCH_ATTRIBUTE_COLOR",
        new RGB(255, 0, 255));
    PreferenceConverter.setDefault(store, "FLEX_SEARCH_STRING_COLOR",
        new RGB(0, 191, 255));
    PreferenceConverter.setDefault(store, "FLEX_SEARCH_COMMAND_COLOR",
        new RGB(34, 34, 255));
    PreferenceConverter.setDefault(store, "FLEX_SEARCH_TYPE_COLOR",
        new RGB(1, 223, 1));

    // Registered after the defaults are set; each run of this method adds another instance, and
    // all of them share the static flag.
    store.addPropertyChangeListener(new HacPreferenceListener());

    // An empty default makes getDisabledComputers return an empty array when nothing has been
    // saved.
    store.setDefault(DISABLED_COMPUTERS_KEY, "");
  }

  public static String[] getDisabledComputers() {
    String str = getPreferenceValue(DISABLED_COMPUTERS_KEY);
    // StringTokenizer skips empty tokens, so "a\0b\0" yields ["a", "b"] and an empty string yields
    // zero tokens, giving a zero-length array.
    StringTokenizer tokenizer = new StringTokenizer(str, DELIMITER);
    String[] array = new String[tokenizer.countTokens()];
    for (int i = 0; i < array.length; i++) {
      array[i] = tokenizer.nextToken();
    }
    return array;
  }

  public static void setDisabledComputers(String[] arr) {
    // A null array fails here with an IllegalArgumentException before anything is stored.
    Assert.isLegal(arr != null);
    // The 50 characters per item only size the buffer at the start. Each item is followed by the
    // delimiter, so ["a", "b"] is stored as "a\0b\0", which getDisabledComputers reads back the
    // same.
    StringBuffer buffer = new StringBuffer(50 * arr.length);
    for (String item : arr) {
      buffer.append(item);
      buffer.append(DELIMITER);
    }
    getPreferenceStore().setValue(DISABLED_COMPUTERS_KEY, buffer.toString());
    // Runs only after the new value is stored, so a reload that reads the preference sees the new
    // list.
    CompletionProposalComputerRegistry.getDefault().reload();
  }

  public static String getPreferenceValue(String key) {
    // The instance scope is read first, so a value the user saved wins; otherwise the default
    // scope is used, and null comes back when neither scope has the key.
    String result = InstanceScope.INSTANCE.getNode("com.epam.yplugin").get(key, null);
    if (result != null) {
      return result;
    }
    return DefaultScope.INSTANCE.getNode("com.epam.yplugin").get(key, null);
  }

  public static IPreferenceStore getPreferenceStore() {
    return Activator.getDefault().getPreferenceStore();
  }
}
