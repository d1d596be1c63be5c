package com.epam.yplugin.impex.editor;

import com.epam.yplugin.Activator;
import com.epam.yplugin.typesystem.ItemsXmlFixture;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/** The plug-in's preference store and type-system cache as the ImpEx editor reads them, outside OSGi. */
public final class ImpexTestSupport {

  public static final String ITEMS_XML = "demo-items.xml";
  public static final String[] COLOR_KEYS = {"IMPEX_TEXT_COLORE", "IMPEX_COMMAND_COLORE", "IMPEX_ATOMIC",
      "IMPEX_HEADER_TYPE", "IMPEX_MODIFIER", "IMPEX_VARIABLE", "IMPEX_COMMENTS", "IMPEX_TRANSLATOR", "IMPEX_LINK"};

  private ImpexTestSupport() {
  }

  /** Each colour key gets its own colour: key i is RGB(i, 10 * i, 100). */
  public static RGB rgb(String key) {
    int i = java.util.Arrays.asList(COLOR_KEYS).indexOf(key);
    return new RGB(i, 10 * i, 100);
  }

  /** An in-memory store holding the nine colours. */
  public static IPreferenceStore preferences() {
    PreferenceStore store = new PreferenceStore();
    for (String key : COLOR_KEYS) {
      PreferenceConverter.setDefault(store, key, rgb(key));
    }
    return store;
  }

  /** Makes Activator.getDefault() answer with the plug-in's store, until the returned mock is closed. */
  public static MockedStatic<Activator> activatorWith(IPreferenceStore store) {
    Activator plugin = Mockito.mock(Activator.class);
    Mockito.when(plugin.getPreferenceStore()).thenReturn(store);
    MockedStatic<Activator> activator = Mockito.mockStatic(Activator.class);
    activator.when(Activator::getDefault).thenReturn(plugin);
    return activator;
  }

  /** Fills the type-system cache from the small items.xml, as the background parse job does. */
  public static void typeSystem() throws Exception {
    ItemsXmlFixture.fillCache("/impex/" + ITEMS_XML);
  }
}
