/*
 * Find bar for a StyledText: a hidden panel above the text with a query field and next, previous
 * and close buttons. Ctrl+F on bound controls opens it, and the buttons and Enter call navigate,
 * which hands off to a MatchNavigator that calls back into the package-private methods here to
 * read the text and query, set style ranges and scroll. Editing the query marks the state dirty so
 * the next navigation discards old matches. Escape or the close button clears the highlights and
 * hides the panel.
 */
package com.epam.yplugin.search;

import com.epam.yplugin.ui.KeyShortcuts;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SearchBar {

  private static final String CLEAR_ICON = "\u274C";
  private static final String UP_ARROW = "\u25B2";
  private static final String DOWN_ARROW = "\u25BC";
  /**
   * Evaluated when the class loads, so the class must first be used on a UI thread;
   * Display.getCurrent() returns null on any other thread.
   */
  private static final Color matchColor = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
  private static final Color borderColor = Display.getCurrent().getSystemColor(SWT.COLOR_RED);

  /**
   * Set by any edit of the query; navigate reads it and resets it after clearing the old matches.
   */
  private boolean dirty;
  private StyledText text;
  private Composite panel;
  private Text input;
  private Button nextButton;
  private Button previousButton;
  private Button closeButton;
  private MatchNavigator navigator;

  public SearchBar(StyledText text, Composite composite, Object layoutData) {
    this.text = text;

    panel = new Composite(composite, SWT.BORDER);
    panel.setLayout(new GridLayout(4, false));
    // Moves the panel before the text among their siblings, so an ordered layout such as a grid
    // places it above the text.
    panel.moveAbove(text);
    panel.setVisible(false);
    panel.setLayoutData(layoutData);

    input = new Text(panel, SWT.BORDER);
    input.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    input.addModifyListener(event -> dirty = true);

    nextButton = new Button(panel, SWT.PUSH);
    nextButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    nextButton.addListener(SWT.Selection, event -> navigate(true));

    previousButton = new Button(panel, SWT.PUSH);
    previousButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    previousButton.addListener(SWT.Selection, event -> navigate(false));

    closeButton = new Button(panel, SWT.PUSH);
    closeButton.addListener(SWT.Selection, event -> close());
    closeButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

    closeButton.setText(CLEAR_ICON);
    nextButton.setText(DOWN_ARROW);
    previousButton.setText(UP_ARROW);

    KeyShortcuts.addKeyHandler(input
        ,
        event -> (event.keyCode == SWT.ESC) && panel.isVisible()
        ,
        event -> close());

    // Enter searches backward, the same as the up-arrow button.
    KeyShortcuts.addKeyHandler(input
        ,
        event -> (event.keyCode == SWT.CR) && panel.isVisible()
        ,
        event -> navigate(false));

    bindControls(text);

    navigator = new MatchNavigator(this);
  }

  public boolean isOpen() {
    return panel.isVisible();
  }

  public void close() {
    navigator.clear();
    text.redraw();
    panel.setVisible(false);
  }

  /**
   * Shows the search bar and focuses the query input
   */
  public void open() {
    panel.setVisible(true);
    input.forceFocus();
  }

  /**
   * Enable key binding for controls (no support to enable/disable for each control)
   *
   * @param controls to provide handling of Control + F combination
   */
  public void bindControls(Control... controls) {
    for (Control c : controls) {
      KeyShortcuts.addKeyHandler(c
          ,
          event -> ((event.stateMask & SWT.CTRL) != 0) && (event.keyCode == 'f') && !panel.isVisible()
          ,
          event -> open());
    }
  }

  void redrawText() {
    text.redraw();
  }

  void removeRangeHighlight(StyleRange range) {
    // Takes the style ranges inside the given span, drops those equal to the given range by
    // StyleRange.equals, and writes the rest back over the same span.
    StyleRange[] ranges = Arrays
        .stream(text.getStyleRanges(range.start, range.length))
        .filter(range2 -> !range.equals(range2))
        .toArray(size -> new StyleRange[size]);
    text.replaceStyleRanges(range.start, range.length, ranges);
  }

  /**
   * Delete the highlights of the given matches, all other style ranges are preserved.
   *
   * @param matches highlights to be removed
   */
  void removeHighlights(List matches) {
    // contains compares with equals, so every range in the text that equals one of the matches is
    // dropped, whatever object it is.
    StyleRange[] ranges = Arrays
        .stream(text.getStyleRanges(0, text.getText().length()))
        .filter(range -> !matches.contains(range))
        .toArray(size -> new StyleRange[size]);
    text.replaceStyleRanges(0, text.getText().length(), ranges);
  }

  /**
   * Find appropriate scroll bar and move viewpoint minimally to reveal the match.
   *
   * @param offset to show
   */
  void reveal(int offset) {
    scrollVertically(offset);
    scrollHorizontally(offset);
  }

  String getText() {
    return text.getText();
  }

  String getQuery() {
    return input.getText();
  }

  void applyHighlights(StyleRange[] ranges) {
    // setStyleRanges replaces all existing ranges in the widget, not only those in the matched
    // spans.
    text.setStyleRanges(ranges);
  }

  StyleRange createHighlight(int start, int length) {
    StyleRange range = new StyleRange();
    range.start = start;
    range.length = length;
    range.background = matchColor;
    return range;
  }

  StyleRange createCurrentHighlight(int start, int length) {
    StyleRange range = new StyleRange();
    range.start = start;
    range.length = length;
    range.background = matchColor;
    range.borderColor = borderColor;
    range.borderStyle = SWT.BORDER_SOLID;
    return range;
  }

  void applyHighlight(StyleRange range) {
    // Overwrites the styles in the range's span; this is how a match switches between its plain
    // and bordered highlight.
    text.setStyleRange(range);
  }

  private void scrollHorizontally(int offset) {
    int start = text.getHorizontalPixel();
    Point point = text.getLocationAtOffset(offset);
    // The visible width excludes the vertical bar when it is shown.
    int scrollSize = text.getVerticalBar().isVisible() ? text.getVerticalBar().getSize().x : 0;
    GC gc = new GC(text);
    // Pixels per horizontal index step, since setHorizontalIndex counts characters; with an
    // average width of 7 a match at pixel 900 gives index 900 / 8 = 112.
    int space = gc.getFontMetrics().getAverageCharWidth() + 1;
    gc.dispose();
    // getLocationAtOffset is relative to the current scroll, so point.x + start is the absolute
    // pixel, compared against the absolute right edge end.
    int end = start + (text.getClientArea().width - scrollSize);
    if (point.x < 0 || point.x + start > end) {
      text.setHorizontalIndex((point.x + start) / space);
    }
  }

  private void scrollVertically(int offset) {
    int row = text.getLineAtOffset(offset);
    int start = text.getTopIndex();
    int scrollSize = text.getHorizontalBar().isVisible() ? text.getHorizontalBar().getSize().y : 0;
    // Number of fully visible lines: a height of 200 with line height 20 and no bar gives 10. A
    // match on row 50 with top index 0 sets the top to 50 - 3 = 47, so the match shows about a
    // third of the way down.
    int n = (text.getClientArea().height - scrollSize) / text.getLineHeight();
    if (start > row || row >= start + n) {
      text.setTopIndex(row - n / 3);
    }
  }

  private void navigate(boolean forward) {
    // Nothing to search, so no matches are built and no message box appears.
    if (text.getText().isEmpty()) {
      return;
    }
    if (dirty) {
      // Discards matches built for the previous query, so find rebuilds them for the current
      // query.
      navigator.clear();
      dirty = false;
    }
    navigator.find(forward);
  }

  public Shell getShell() {
    return panel.getShell();
  }
}
