/*
 * Checks the three editor hyperlink detectors against type data loaded once from
 * catalog-items.xml. Each hover builds a TextViewer on a shared shell over the given text and asks
 * the detector for links at a zero-length region inside the word. A found link must be the only
 * link. It must cover exactly the word and read "Open "<word>" in "catalog-items.xml".". Unknown
 * names and known names outside a type position must give no links at all, and the detector
 * returns null for that.
 */
package com.epam.yplugin.hyperlink.detector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.epam.yplugin.typesystem.ItemsXmlFixture;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ctrl-hover in an items.xml or a Java editor: the word under the cursor becomes a link to its items.xml. */
class TypeHyperlinkDetectorsTest {

  /**
   * File name that each expected link text quotes.
   */
  private static final String ITEMS_XML = "catalog-items.xml";
  /**
   * Parent of every TextViewer the hovers create. It is disposed once after all tests.
   */
  private static Shell shell;

  @BeforeAll
  static void typeSystem() throws Exception {
    // Loaded once for the class. Every detector in these tests looks names up in the types from
    // this resource.
    ItemsXmlFixture.fillCache("/hyperlink/" + ITEMS_XML);
    shell = new Shell(Display.getDefault());
    // A detection error is reported by a dialog: keep it from blocking the test.
    ErrorDialog.AUTOMATED_MODE = true;
  }

  @AfterAll
  static void dispose() {
    shell.dispose();
  }

  /** Links found for a hover at the first character of {@code word} in {@code text}. */
  private static IHyperlink[] hover(EditorHyperlinkDetector detector, String text, String word) {
    TextViewer viewer = new TextViewer(shell, SWT.NONE);
    viewer.setDocument(new Document(text));
    // indexOf finds the first occurrence, so test words include a trailing quote or marker when
    // the plain word appears earlier. A missing word gives -1, which moves the hover to offset 0.
    int offset = text.indexOf(word);
    // The region starts one character into the word and has zero length. This is the offset a
    // Ctrl-hover inside the word gives.
    return detector.detectHyperlinks(viewer, new Region(offset + 1, 0), false);
  }

  private static void assertLinkToItemsXml(IHyperlink[] links, String text, String at, String word) {
    assertNotNull(links);
    assertEquals(1, links.length);
    // The link region must start where `at` is found and span only the word, without the quote or
    // other context in `at`.
    assertEquals(new Region(text.indexOf(at), word.length()), links[0].getHyperlinkRegion());
    assertEquals("Open \"" + word + "\" in \"" + ITEMS_XML + "\".", links[0].getHyperlinkText());
  }

  @Test
  void javaIdentifierNamingATypeLinksToItsItemsXmlEvenAtTheDocumentStart() {
    // "Product" starts at offset 0 and the hover lands at offset 1, so the backward search for the
    // word start has to stop at the document start.
    String text = "Product p = new Unknown();";
    assertLinkToItemsXml(hover(new JavaCodeHyperlinkDetector(), text, "Product"), text, "Product", "Product");
    assertNull(hover(new JavaCodeHyperlinkDetector(), text, "Unknown"));
  }

  @Test
  void xmlTypeCodeAndExtendsValuesLinkOnlyForKnownTypes() {
    // The tag's lines are searched one by one, however long the line with the value is.
    String text = "<items>\n  <itemtype code=\"Variant\"\n      extends=\"Product\"" + " ".repeat(40) + ">\n"
        + "    <attribute qualifier=\"base\" type=\"Product\"/>\n    <attribute qualifier=\"x\" type=\"Nothing\"/>\n"
        + "  </itemtype>\n  <!-- Item -->\n</items>";
    // The first "Product" followed by a space is the extends value, padded by the 40 spaces before
    // ">".
    assertLinkToItemsXml(hover(new XmlEditorHyperlinkDetector(), text, "Product\" "), text, "Product\" ", "Product");
    // The attribute's type value, directly followed by "/>".
    assertLinkToItemsXml(hover(new XmlEditorHyperlinkDetector(), text, "Product\"/>"), text, "Product\"/>", "Product");
    assertNull(hover(new XmlEditorHyperlinkDetector(), text, "Nothing"), "unknown type");
    // "Item" sits inside an XML comment. Even if it is a known name, it must not link there.
    assertNull(hover(new XmlEditorHyperlinkDetector(), text, "Item -->"), "a known type outside type/code/extends");

    // A child element follows the type value on the same line. The value must still be found and
    // stop at its closing quote.
    String childOnTheValueLine = "<items>\n  <attribute qualifier=\"p\"\n      type=\"Product\"><persistence type=\"property\"/></attribute>\n</items>";
    assertLinkToItemsXml(hover(new XmlEditorHyperlinkDetector(), childOnTheValueLine, "Product\">"), childOnTheValueLine,
        "Product\">", "Product");
  }

  @Test
  void impexHeaderAttributeLinksThroughTheTypeWithoutItsModifiers() {
    // The first "code" in the header is the attribute after the semicolon. Its link must exclude
    // the [unique=true] modifier, and the type before it is written with its own modifier
    // [batchmode=true].
    String text = "REMOVE Product[batchmode=true];code[unique=true]";
    assertLinkToItemsXml(hover(new ImpexEditorHyperlinkDetector(), text, "code"), text, "code", "code");
  }
}
