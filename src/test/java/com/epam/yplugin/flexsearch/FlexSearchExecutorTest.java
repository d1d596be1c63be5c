/*
 * Runs FlexSearch queries with FlexSearchExecutor against a HacStub console started once for the
 * class, after HybrisImpexExecutor has imported two products there with the same URL and
 * credentials. A successful result is a map holding only "data", a header row followed by one row
 * per match; a rejected query gives a map holding only "error".
 */
package com.epam.yplugin.flexsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.epam.yplugin.flexsearch.utils.FlexSearchExecutor;
import com.epam.yplugin.impex.HybrisImpexExecutor;

import hacstub.HacStub;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A query run as the editor and builder views run it: through the console stand-in, on data imported there by ImpEx. */
class FlexSearchExecutorTest {

  private static HacStub hac;

  /**
   * The products exist only because this import succeeds; an "info" key in its result is taken as
   * success, and the map is shown on failure.
   */
  @BeforeAll
  static void startConsoleWithProducts() throws Exception {
    hac = HacStub.start(0, "admin", "nimda");
    Map<String, String> imported = new HybrisImpexExecutor(hac.getUrl(), "admin", "nimda")
        .importImpexData("INSERT_UPDATE Product;code[unique=true];name\n;p1;Shirt\n;p2;Trousers\n");
    assertTrue(imported.containsKey("info"), imported.toString());
  }

  /**
   * Stops the console started for this class.
   */
  @AfterAll
  static void stop() {
    hac.stop();
  }

  @Test
  void rowsComeBackAfterTheirHeaderRow() {
    Map<String, Object> result = new FlexSearchExecutor(hac.getUrl(), "admin", "nimda")
        .executeQuery("SELECT {p.code}, {p:name} FROM {Product AS p} WHERE {p.code} LIKE 'p%' ORDER BY {p.code}");
    // ORDER BY gives p1 before p2; the header row holds the attribute names without their alias.
    assertEquals(Map.of("data", List.of(List.of("code", "name"), List.of("p1", "Shirt"), List.of("p2", "Trousers"))), result);
  }

  @Test
  void aQueryTheServerRejectsGivesItsMessage() {
    Map<String, Object> result = new FlexSearchExecutor(hac.getUrl(), "admin", "nimda")
        .executeQuery("SELECT {p.nothing} FROM {Product AS p}");
    // Only the error key is present, with no data.
    assertEquals(1, result.size());
    String error = (String) result.get("error");
    // Upper-casing makes the check independent of how the message spells the unknown attribute.
    assertTrue(error.toUpperCase().contains("NOTHING"), error);
  }
}
