/*
 * Runs ImpexCompletionProcessor directly on throwaway TextViewers, over the type system loaded
 * from the small items.xml, and compares the display strings of its proposals for each scope:
 * header mode, type, attribute, nested attribute, modifier, modifier value and macro. It also
 * applies one proposal to a document. It turns a registry category off to check the empty result
 * and its error message, then calls two ContentAssistContextHelper fallbacks directly. The
 * category flag lives in the shared registry, so that test restores it in a finally block to keep
 * later tests' proposals intact.
 */
package com.epam.yplugin.impex.editor.contentassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.yplugin.impex.editor.ImpexTestSupport;
import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistContextHelper;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalCategory;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalComputerRegistry;
import com.epam.yplugin.impex.editor.contentassist.proposal.ImpexCompletionProcessor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Proposals by scope, from the registry's categories over a type system read from a small items.xml. */
class ImpexCompletionProcessorTest {

  private static Shell shell;
  private static ImpexCompletionProcessor processor;

  @BeforeAll
  static void setUp() throws Exception {
    ImpexTestSupport.typeSystem();
    shell = new Shell(Display.getDefault());
    // The processor is built with a null first argument, a fresh ContentAssistant and the default
    // content type; no editor or viewer configuration is involved.
    processor = new ImpexCompletionProcessor(null, new ContentAssistant(), IDocument.DEFAULT_CONTENT_TYPE);
  }

  @AfterAll
  static void tearDown() {
    shell.dispose();
  }

  /**
   * Each call creates a new viewer in the shared shell, and all of them are disposed along with
   * the shell in tearDown.
   */
  private static TextViewer viewer(String text) {
    TextViewer viewer = new TextViewer(shell, SWT.NONE);
    viewer.setDocument(new Document(text));
    return viewer;
  }

  /** Proposals at the end of {@code text}, or at the first "|" in it. */
  private static List<String> proposals(String text) {
    // Marks the caret with "|". For "INSERT_UPDATE Product;catalogVersion(|)", the offset is 37,
    // just after '(', and the viewer holds the text without the '|'.
    int offset = text.contains("|") ? text.indexOf('|') : text.length();
    ICompletionProposal[] result = processor.computeCompletionProposals(viewer(text.replace("|", "")), offset);
    return Arrays.stream(result).map(ICompletionProposal::getDisplayString).collect(Collectors.toList());
  }

  @Test
  void proposalsForEachScope() {
    // assertEquals also fixes the order. "cat" yields "supercategories", and later "uni" yields
    // "cacheUnique", so names are matched when they contain the typed text, case aside, not only
    // when they start with it.
    assertEquals(List.of("INSERT", "INSERT_UPDATE"), proposals("INS"));
    assertEquals(List.of("CatalogVersion"), proposals("INSERT_UPDATE CatalogV"));
    assertEquals(List.of("catalogVersion", "supercategories"), proposals("INSERT_UPDATE Product;cat"));
    assertEquals(List.of("catalog", "pk", "version"), proposals("INSERT_UPDATE Product;catalogVersion(|)"));
    assertTrue(proposals("INSERT_UPDATE Product;catalogVersion(catalog(|)").contains("id"));
    assertTrue(proposals("INSERT_UPDATE Product;code[").containsAll(List.of("unique", "default", "lang", "translator")));
    // After "unique=", both boolean values are offered, together with the macro $c defined on the
    // first line.
    assertTrue(proposals("$c=x\nINSERT_UPDATE Product;code[unique=").containsAll(List.of("true", "false", "$c")));
    assertEquals(List.of("$catalog"), proposals("$catalog=x\nINSERT_UPDATE Product;code; $c"));
  }

  @Test
  void appliedProposalReplacesThePrefix() {
    TextViewer viewer = viewer("INSERT_UPDATE Product;catalogV;");
    // Offset 30 is the end of "catalogV": 22 characters of header plus 8.
    ICompletionProposal proposal = processor.computeCompletionProposals(viewer, 30)[0];
    proposal.apply(viewer.getDocument());
    assertEquals("INSERT_UPDATE Product;catalogVersion;", viewer.getDocument().get());
    // Applying the proposal replaces the 8-character prefix, so the caret lands at 22 + 14 = 36,
    // just before the final ';'.
    assertEquals(36, proposal.getSelection(viewer.getDocument()).x);
  }

  @Test
  void excludedCategoryGivesNoProposals() {
    // Index 2 of the registry's category list is taken to be the modifiers category, so this test
    // depends on the registry keeping that order.
    CompletionProposalCategory modifiers = CompletionProposalComputerRegistry.getDefault().getProposalCategories().get(2);
    modifiers.setIncluded(false);
    try {
      assertEquals(List.of(), proposals("INSERT_UPDATE Product;code[uni"));
      // With no proposals, the processor reports the no-completions message as its error message.
      assertEquals(ImpexUIMessages.ImpexEditor_codeassist_noCompletions, processor.getErrorMessage());
    } finally {
      modifiers.setIncluded(true);
    }
    // After the category is re-included, the same input gives both modifier names containing "uni"
    // again, in this order.
    assertEquals(List.of("unique", "cacheUnique"), proposals("INSERT_UPDATE Product;code[uni"));
  }

  @Test
  void contextInformationAndHelperFallbacks() {
    // A header line gives no context information, only proposals.
    assertNull(processor.computeContextInformation(viewer("INSERT Product;"), 7));
    // For "a,b,", the position 3 comes back unchanged.
    assertEquals(3, ContentAssistContextHelper.adjustBracePosition(3, new Document("a,b,")));
    assertNull(ContentAssistContextHelper.searchForPriorAttributes(1, new Document("a(")));
  }
}
