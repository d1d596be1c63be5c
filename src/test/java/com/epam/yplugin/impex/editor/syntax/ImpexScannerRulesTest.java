/*
 * Runs ImpexBufferedRuleBasedScanner over short strings and maps each token's foreground colour
 * back to the preference key whose test colour it matches. ImpexTestSupport gives every key a
 * distinct RGB, so the colour identifies the rule that produced the token. Setup creates the
 * Display first, mocks Activator.getDefault() to serve in-memory preferences, and fills the
 * type-system cache, which is what lets known type names such as Product and Category be told
 * apart from unknown words.
 */
package com.epam.yplugin.impex.editor.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.ImpexTestSupport;
import com.epam.yplugin.impex.editor.syntax.text.ColorManager;
import com.epam.yplugin.impex.editor.syntax.text.ImpexBufferedRuleBasedScanner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The scanner's rules: which colour key each run of an ImpEx text gets. */
class ImpexScannerRulesTest {

  private static MockedStatic<Activator> activator;

  @BeforeAll
  static void setUp() throws Exception {
    // The Display must exist before ColorManager creates any colours.
    Display.getDefault();
    activator = ImpexTestSupport.activatorWith(ImpexTestSupport.preferences());
    ImpexTestSupport.typeSystem();
  }

  @AfterAll
  static void tearDown() {
    activator.close();
  }

  /** "word=KEY" for every token that is not the plain text colour. */
  private static List<String> colouredRuns(String text) {
    ImpexBufferedRuleBasedScanner scanner = new ImpexBufferedRuleBasedScanner(new ColorManager());
    scanner.setRange(new Document(text), 0, text.length());
    List<String> runs = new ArrayList<>();
    for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
      String run = text.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength());
      // Tokens without a TextAttribute and blank runs are skipped. Matches on the plain text
      // colour are ignored too, so attribute names and data cells do not appear in the list.
      if (token.getData() instanceof TextAttribute attribute && !run.isBlank()) {
        for (String key : ImpexTestSupport.COLOR_KEYS) {
          if (!key.equals("IMPEX_TEXT_COLORE") && ImpexTestSupport.rgb(key).equals(attribute.getForeground().getRGB())) {
            runs.add(run + "=" + key);
          }
        }
      }
    }
    return runs;
  }

  @Test
  void headerLineRunsByKind() {
    // Here "code" and "name" stay plain. Modifier names, the value true, $lang and @de each get
    // their own key.
    assertEquals(List.of("INSERT_UPDATE=IMPEX_COMMAND_COLORE", "Product=IMPEX_HEADER_TYPE", "unique=IMPEX_MODIFIER",
        "true=IMPEX_ATOMIC", "lang=IMPEX_MODIFIER", "$lang=IMPEX_VARIABLE", "translator=IMPEX_MODIFIER",
        "@de=IMPEX_TRANSLATOR"),
        colouredRuns("INSERT_UPDATE Product;code[unique=true];name[lang=$lang];x[translator=@de]"));
  }

  @Test
  void commentsLinksAndDataLines() {
    // The whole comment line is one run, including its ';' and "INSERT". On the data line,
    // "Product" is not a header type because it does not follow a command.
    assertEquals(List.of("# a comment; INSERT=IMPEX_COMMENTS", "REMOVE=IMPEX_COMMAND_COLORE",
        "Category=IMPEX_HEADER_TYPE", "&ref=IMPEX_LINK"),
        colouredRuns("# a comment; INSERT\nREMOVE Category;code\n;&ref;Product"));
  }

  @Test
  void aTypeNameIsAHeaderOnlyRightAfterTheCommand() {
    // A type name in an attribute or an unknown word is read back: the words after it keep their colours.
    assertEquals(List.of("UPDATE=IMPEX_COMMAND_COLORE", "Category=IMPEX_HEADER_TYPE", "unique=IMPEX_MODIFIER",
        "true=IMPEX_ATOMIC"), colouredRuns("UPDATE Category;Product[unique=true]"));
    // "Unknown" is not in the type system, so it gets no header colour, and "x" stays plain. A
    // known type after ';' is not coloured as a header either.
    assertEquals(List.of("UPDATE=IMPEX_COMMAND_COLORE", "unique=IMPEX_MODIFIER"),
        colouredRuns("UPDATE Unknown[unique=x];Product"));
    // A type name in a macro's value or in a data cell is not coloured.
    assertEquals(List.of("$v=IMPEX_VARIABLE"), colouredRuns("$v=Product\n;Product"));
  }
}
