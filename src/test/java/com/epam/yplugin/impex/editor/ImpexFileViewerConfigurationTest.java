/*
 * Builds a real SWT SourceViewer on a hidden shell and configures it with
 * ImpexFileViewerConfiguration over in-memory preferences. It then checks what that configuration
 * installs on the sample text: style ranges per token kind, completion proposals, macro hover and
 * header-type hyperlinks. Setup order matters. The type-system cache is filled from the small
 * items.xml and Activator.getDefault() is mocked before configure runs, so every part that reads
 * the plug-in store sees the test colours. The shell and the static mock are released after all
 * tests.
 */
package com.epam.yplugin.impex.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.ImpexFileViewerConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The ImpEx editor's viewer as the editor configures it: colours, content assist, hover and links. */
class ImpexFileViewerConfigurationTest {

  /**
   * The text holds one token of every coloured kind. Each probe finds its word with indexOf, so
   * the first occurrence must be the intended one. For example, "$cv;" is the use in the header,
   * not the definition "$cv=".
   */
  private static final String TEXT = "# products\n"
      + "$catalog=demo\n"
      + "$cv=catalogVersion(catalog(id[default=$catalog]))\n"
      + "INSERT_UPDATE Product;code[unique=true];$cv;\n"
      + ";p1;&ref;@x\n";

  private static Shell shell;
  private static SourceViewer viewer;
  private static ImpexFileViewerConfiguration configuration;
  private static MockedStatic<Activator> activator;

  @BeforeAll
  static void open() throws Exception {
    ImpexTestSupport.typeSystem();
    configuration = new ImpexFileViewerConfiguration(ImpexTestSupport.preferences());
    activator = ImpexTestSupport.activatorWith(ImpexTestSupport.preferences());
    shell = new Shell(Display.getDefault());
    viewer = new SourceViewer(shell, null, SWT.NONE);
    viewer.configure(configuration);
    viewer.setDocument(new Document(TEXT));
  }

  @AfterAll
  static void close() {
    shell.dispose();
    activator.close();
  }

  private static void assertColour(String key, String word) {
    // Reads the style at the word's first character. Because every key has its own RGB, a token
    // coloured under the wrong key fails the comparison.
    StyleRange style = viewer.getTextWidget().getStyleRangeAtOffset(TEXT.indexOf(word));
    assertNotNull(style, word);
    assertEquals(ImpexTestSupport.rgb(key), style.foreground.getRGB(), word);
  }

  @Test
  void documentIsColouredByKind() {
    assertColour("IMPEX_COMMENTS", "# products");
    assertColour("IMPEX_COMMAND_COLORE", "INSERT_UPDATE");
    assertColour("IMPEX_HEADER_TYPE", "Product;");
    assertColour("IMPEX_MODIFIER", "unique");
    assertColour("IMPEX_ATOMIC", "true");
    assertColour("IMPEX_VARIABLE", "$cv;");
    assertColour("IMPEX_LINK", "&ref");
    assertColour("IMPEX_TRANSLATOR", "@x");
    assertColour("IMPEX_TEXT_COLORE", "p1");
  }

  @Test
  void contentAssistListsTheAttributesOfTheHeaderType() {
    // The caret sits at the start of the first attribute of the Product header. The expected names
    // include "pk", which the type system adds alongside the attributes from items.xml.
    int offset = TEXT.indexOf("code[");
    ICompletionProposal[] proposals = configuration.getContentAssistant(viewer)
        .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE).computeCompletionProposals(viewer, offset);
    List<String> names = Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).collect(Collectors.toList());
    assertTrue(names.containsAll(List.of("code", "name", "catalogVersion", "approvalStatus", "pk")), names.toString());
  }

  @Test
  void hoverOnAMacroShowsItsValueWithNestedMacrosExpanded() {
    // The +1 puts the caret inside the macro name. The expected value shows the nested $catalog
    // replaced by its own value "demo".
    int offset = TEXT.indexOf("$cv;") + 1;
    String value = configuration.getTextHover(viewer, IDocument.DEFAULT_CONTENT_TYPE)
        .getHoverInfo(viewer, new Region(offset, 0));
    assertEquals("catalogVersion(catalog(id[default=demo]))", value);
  }

  @Test
  void headerTypeLinksToItsItemsXml() {
    // Uses the first detector, with the caret two characters into "Product" on the header line.
    // The link text names the items.xml that declares the type.
    IHyperlink[] links = configuration.getHyperlinkDetectors(viewer)[0]
        .detectHyperlinks(viewer, new Region(TEXT.indexOf("Product;") + 2, 0), false);
    assertNotNull(links);
    assertEquals("Open \"Product\" in \"" + ImpexTestSupport.ITEMS_XML + "\".", links[0].getHyperlinkText());
  }
}
