/*
 * Computes fold ranges with DefaultImpexFoldingStructureProvider on a plain Document and turns
 * each range back into its text. The assertions then read as a header line followed by the rows it
 * folds.
 */
package com.epam.yplugin.impex.editor.folding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.junit.jupiter.api.Test;

/** Fold ranges: each header line with the ';' and '#' rows right after it. */
class ImpexFoldingRegionsTest {

  /**
   * The context gets a fresh annotation model. Only the returned ranges are checked, not what ends
   * up in the model.
   */
  private static List<String> folds(String text) {
    IDocument document = new Document(text);
    return Arrays.stream(new DefaultImpexFoldingStructureProvider()
        .computeProjectionRanges(new FoldingStructureComputationContext(document, new ProjectionAnnotationModel(), true)))
        .map(region -> text.substring(region.getOffset(), region.getOffset() + region.getLength()))
        .collect(Collectors.toList());
  }

  @Test
  void eachHeaderFoldsWithItsRows() {
    String text = "$a=1\n"
        + "INSERT_UPDATE Product;code\n;p1\n;p2\n\n"
        + "REMOVE Category;code\n# gone\n;c1\n"
        + "UPDATE Unit;code\n$b=2\n";
    // Macro lines are never folded, and "UPDATE Unit;code" followed only by a macro line gives no
    // range. A '#' line between rows stays inside the fold.
    assertEquals(List.of("INSERT_UPDATE Product;code\n;p1\n;p2\n", "REMOVE Category;code\n# gone\n;c1\n"), folds(text));
    assertEquals(List.of("INSERT Unit;code\n;u1\n"), folds("INSERT Unit;code\n;u1\n"), "a header on the first line");
    // Rows after a blank line fall outside the fold, so ";u2" is left out.
    assertEquals(List.of("INSERT Unit;code\n;u1\n"), folds("INSERT Unit;code\n;u1\n\n;u2\n"), "a blank line ends the rows");
  }
}
