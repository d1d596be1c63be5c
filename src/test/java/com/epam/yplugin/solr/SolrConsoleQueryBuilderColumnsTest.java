package com.epam.yplugin.solr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.solr.view.tabitem.builder.column.SolrConsoleQueryBuilderSecondColumn;
import com.epam.yplugin.solr.view.tabitem.builder.column.SolrConsoleQueryBuilderThirdColumn;

/** How the Builder tab's sort=, fl= and raw parameter texts turn into the request SolrjAdapter sends. */
class SolrConsoleQueryBuilderColumnsTest {

  private Shell shell;

  @BeforeEach
  void openShell() {
    shell = new Shell(Display.getDefault());
  }

  @AfterEach
  void closeShell() {
    shell.dispose();
  }

  /** The text field in the group with this title. */
  private static StyledText text(Composite parent, String title) {
    for (Control child : parent.getChildren()) {
      if (child instanceof Group group && title.equals(group.getText())) {
        return (StyledText) group.getChildren()[0];
      }
      if (child instanceof Composite composite) {
        StyledText found = text(composite, title);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  void sortClausesKeepTheTypedOrderWithAscByDefault() {
    SolrConsoleQueryBuilderSecondColumn column = new SolrConsoleQueryBuilderSecondColumn();
    column.createView(shell);
    StyledText sort = text(shell, "sort=");
    SearchRequest request = new SearchRequest();

    sort.setText(" pk DESC, code;catalogVersion desc extra ,, ");
    column.fillQueryData(request);
    assertEquals(List.of("pk", "code", "catalogVersion"), List.copyOf(request.getSortFields().keySet()));
    assertEquals(Map.of("pk", "DESC", "code", "asc", "catalogVersion", "desc"), request.getSortFields());

    sort.setText("  ");
    column.fillQueryData(request);
    assertEquals(Map.of(), request.getSortFields());

    sort.setText("pk asc, pk desc");
    assertThrows(IllegalStateException.class, () -> column.fillQueryData(request));
  }

  @Test
  void fieldListAndRawParametersAreSplitAsTyped() {
    SolrConsoleQueryBuilderThirdColumn column = new SolrConsoleQueryBuilderThirdColumn();
    column.createView(shell);
    StyledText fields = text(shell, "fl=");
    StyledText raw = text(shell, "Raw url parameters");
    SearchRequest request = new SearchRequest();

    column.fillQueryData(request);
    assertEquals("select", request.getRequestHandler());
    assertNull(request.getFields());
    assertEquals(Map.of(), request.getExtraParams());

    fields.setText("pk,catalogId catalogVersion;score,");
    raw.setText("df=name&&debug&q.op=AND&bq=a=b");
    column.fillQueryData(request);
    assertArrayEquals(new String[] {"pk", "catalogId", "catalogVersion", "score"}, request.getFields());
    assertEquals(Map.of("df", "name", "debug", "", "q.op", "AND", "bq", "a=b"), request.getExtraParams());

    // an edit that leaves a doubled or leading delimiter is refused
    fields.setText("pk,,score");
    assertEquals("pk,catalogId catalogVersion;score,", fields.getText());
    fields.setText("");
    fields.setText(",pk");
    assertEquals("", fields.getText());
  }
}
