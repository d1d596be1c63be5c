/*
 * Checks the Ctrl+Space proposals of FlexSearchContentAssistProcessor for many cursor positions,
 * on a type cache built once from the shop-items.xml resource. setUp points PluginMetadataLocation
 * at a class-wide temp folder before filling the cache, then makes one shell and one TextViewer
 * that every test shares. proposals() places the cursor between the two text parts, shown() lists
 * display strings in proposal order, and choose() applies one proposal and returns the resulting
 * document text.
 */
package com.epam.yplugin.flexsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.yplugin.flexsearch.editor.contentassist.FlexSearchContentAssistProcessor;
import com.epam.yplugin.typesystem.ItemsXmlFixture;
import com.epam.yplugin.utils.PluginMetadataLocation;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ctrl+Space proposals of the query editor, per scope, on the type-system cache built from a small items.xml. Needs
 * an X display (xvfb in CI).
 */
class FlexSearchContentAssistTest {

  @TempDir
  static Path cacheDir;
  private static Shell shell;
  private static TextViewer viewer;

  @BeforeAll
  static void setUp() throws Exception {
    // Must be set before fillCache so the cache is written to and read from the temp folder.
    PluginMetadataLocation.PLUGIN_METADATA_LOCATION = cacheDir.toString();
    ItemsXmlFixture.fillCache("/flexsearch/shop-items.xml");

    shell = new Shell(Display.getDefault());
    // A single viewer is reused; each proposals() call gives it a new Document.
    viewer = new TextViewer(shell, SWT.NONE);
  }

  @AfterAll
  static void tearDown() {
    shell.dispose();
  }

  /**
   * The cursor offset is the length of the text before it, so "SELECT {p.co" followed by " FROM
   * {Product AS p}" puts the cursor at 12.
   */
  private static List<ICompletionProposal> proposals(String textBeforeCursor, String textAfterCursor) {
    viewer.setDocument(new Document(textBeforeCursor + textAfterCursor));
    return Arrays.asList(new FlexSearchContentAssistProcessor().computeCompletionProposals(viewer, textBeforeCursor.length()));
  }

  private static List<String> shown(String textBeforeCursor) {
    return shown(textBeforeCursor, "");
  }

  private static List<String> shown(String textBeforeCursor, String textAfterCursor) {
    return proposals(textBeforeCursor, textAfterCursor).stream().map(ICompletionProposal::getDisplayString).toList();
  }

  /** The text after choosing the proposal shown as {@code shown}. */
  private static String choose(String textBeforeCursor, String textAfterCursor, String shown) {
    // Fails with the wanted display string when no proposal shows it.
    ICompletionProposal proposal = proposals(textBeforeCursor, textAfterCursor).stream()
        .filter(p -> p.getDisplayString().equals(shown)).findFirst().orElseThrow(() -> new AssertionError(shown));
    // Applying edits the viewer's document, so reading it back gives the full text after the
    // choice.
    proposal.apply(viewer.getDocument());
    return viewer.getDocument().get();
  }

  /**
   * List equality checks order too, so the expected lists follow the processor's order,
   * alphabetical where there are several.
   */
  @Test
  void keywordsByPlaceInTheQuery() {
    assertEquals(List.of("SELECT"), shown(""));
    assertEquals(List.of("FROM"), shown("SELECT {p:code} "));
    assertEquals(List.of("WHERE"), shown("SELECT * FROM {Product AS p} "));
    // An open brace after the aliased type means the FROM clause can still take a join.
    assertEquals(List.of("JOIN", "LEFT JOIN"), shown("SELECT * FROM {Product AS p "));
    assertEquals(List.of("AND", "GROUP BY", "OR", "ORDER BY"), shown("SELECT * FROM {Product AS p} WHERE {p.code} = 'x' "));
    assertEquals(List.of("ASC", "DESC"), shown("SELECT * FROM {Product AS p} ORDER BY {p.code} "));
  }

  /**
   * Choosing a type adds an alias, and choosing a joined type also adds an ON clause on the pk of
   * both aliases.
   */
  @Test
  void typesGetAFreeAliasAndJoinsAnOnClause() {
    assertEquals(List.of("Product", "ProductFeature"), shown("SELECT * FROM {Pro"));
    assertEquals("SELECT * FROM {Product AS p} ", choose("SELECT * FROM {Pro", "", "Product"));
    assertEquals("SELECT * FROM {Product AS p JOIN Category AS c \n\t\tON {p.pk} = {c.pk}  ",
        choose("SELECT * FROM {Product AS p JOIN Cat", "", "Category"));
    // With no alias on the first type there is nothing to join on, so no ON clause is added.
    assertEquals("SELECT * FROM {Product JOIN Category AS c  ",
        choose("SELECT * FROM {Product JOIN Cat", "", "Category"), "no alias to join on yet");
  }

  /**
   * Both the dot and colon forms of each persisted attribute of the aliased type are proposed,
   * along with select-list keywords.
   */
  @Test
  void attributesOfTheAliasedTypesThatArePersisted() {
    List<String> shown = shown("SELECT ", " FROM {Product AS p}");
    assertTrue(shown.containsAll(List.of("*", "DISTINCT", "COUNT", "CASE", "p.code", "p:code", "p.name", "p.pk", "p:priority",
        "p:approved")), shown.toString());
    // The test expects p.summary to be left out.
    assertFalse(shown.contains("p.summary"), "dynamic attributes are not in the database");
    assertEquals(List.of("p.code"), shown("SELECT {p.co", " FROM {Product AS p}"));
    // Completing "{p.co" replaces the prefix with the full attribute and closes the brace.
    assertEquals("SELECT {p.code}  FROM {Product AS p}", choose("SELECT {p.co", " FROM {Product AS p}", "p.code"));
  }

  /**
   * The proposed operators depend on the attribute: code gets the seven listed, priority gets
   * comparisons but not LIKE.
   */
  @Test
  void operatorsFollowTheAttributeType() {
    String from = "SELECT * FROM {Product AS p} WHERE ";
    assertEquals(List.of("=", "IN", "IS NOT NULL", "IS NULL", "LIKE", "NOT IN", "NOT LIKE"), shown(from + "{p.code} "));
    assertTrue(shown(from + "{p.priority} ").containsAll(List.of("<", ">=", "!=")));
    assertFalse(shown(from + "{p.priority} ").contains("LIKE"));
    // Choosing LIKE inserts an empty pattern with two percent signs.
    assertEquals(from + "{p.code} LIKE '%%'  ", choose(from + "{p.code} ", "", "LIKE"));
  }

  /**
   * "As" in mixed case still marks p as an alias of Product.
   */
  @Test
  void theAliasKeywordIsFoundInAnyCase() {
    assertEquals(List.of("p.code"), shown("SELECT {p.co", " FROM {Product As p}"));
    assertEquals(List.of("=", "IN", "IS NOT NULL", "IS NULL", "LIKE", "NOT IN", "NOT LIKE"),
        shown("SELECT * FROM {Product As p} WHERE {p.code} "));
  }

  /**
   * A CASE block closed by END, on one line or split over tabbed lines, still ends its column, so
   * FROM or the next column follows.
   */
  @Test
  void caseBlocksOnOneLineOrOnSeveralCloseTheirColumn() {
    String oneLine = "SELECT (CASE WHEN {p:code} = 'x' THEN 'a' ELSE 'b' END) AS lbl";
    assertEquals(List.of("FROM"), shown(oneLine + " "));
    assertEquals(List.of("FROM"), shown("SELECT \n\t\t(\n\t\t\t\tCASE\n\t\t\t\t\t\tWHEN {p:code} = 'x'\n\t\t\t\t\t\tTHEN 'a'\n\t\t\t\tEND\n\t\t) as lbl "));
    assertEquals(List.of("p.code"), shown(oneLine + ", {p.co", " FROM {Product AS p}"));
  }

  /**
   * One column plus 24 repeats gives 25 columns; assertTimeout waits for the call to end, then
   * fails if it took over two seconds.
   */
  @Test
  void aLongSelectListIsReadWithoutBacktracking() {
    String select = "SELECT {p.code}" + ", {p.code}".repeat(24);
    assertTimeout(Duration.ofSeconds(2), () -> shown(select + " FROM {Product AS p} WHERE {p.code} = 'x' AND "));
  }
}
