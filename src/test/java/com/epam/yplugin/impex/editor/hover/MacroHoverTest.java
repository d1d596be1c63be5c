/*
 * Asks MacroHover for the text under a zero-length region in a TextViewer holding macro
 * definitions and one header that uses them.
 */
package com.epam.yplugin.impex.editor.hover;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Macro values under the pointer, from the document's "$name=value" lines. */
class MacroHoverTest {

  /**
   * Three of the macros share the prefix "$catalog" or contain an underscore. Each probe must
   * resolve to its own definition, not to a shorter name that matches the start of it.
   */
  private static final String TEXT = "$catalog=shop\n"
      + "$catalog_id=demo\n"
      + "$version=Staged\n"
      + "$cv=catalogVersion(catalog(id[default=$catalog_id]),version[default=$version])\n"
      + "INSERT Product;code;$cv;x[lang=$version];y[default=$catalog]\n";

  private static Shell shell;
  private static TextViewer viewer;

  @BeforeAll
  static void open() {
    shell = new Shell(Display.getDefault());
    viewer = new TextViewer(shell, SWT.NONE);
    viewer.setDocument(new Document(TEXT));
  }

  @AfterAll
  static void close() {
    shell.dispose();
  }

  private static String hover(String at) {
    // lastIndexOf picks the occurrence in the header line, and +1 puts the caret just past the
    // '$'. For example, "$catalog]" is found in "y[default=$catalog]".
    return new MacroHover().getHoverInfo(viewer, new Region(TEXT.lastIndexOf(at) + 1, 0));
  }

  @Test
  void valuesOfMacrosWithUnderscoresAndSharedPrefixes() {
    // "demo" rather than "shop" shows the underscore is read as part of the macro name.
    assertEquals("demo", hover("$catalog_id]"));
    assertEquals("Staged", hover("$version]"));
    assertEquals("shop", hover("$catalog]"));
  }
}
