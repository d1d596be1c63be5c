/*
 * Adds a hidden find bar to a StyledText: a keyword field, down and up arrow buttons for forward
 * and backward search, and a close button. Ctrl+F shows the bar, and Escape or the cross closes
 * it. Searches go to a SearchProcessor, which calls back into the package-private methods here to
 * read the text and keyword, set or remove style ranges, redraw and scroll. Editing the keyword
 * only sets a flag, and the next search resets the processor. Closing also resets it, which
 * removes the match styles.
 */
package com.epam.yplugin.solr.view.widgets.search;

import com.epam.yplugin.utils.view.ListenerHelper;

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

public class StyledTextSearcher {

  private static final String CROSS = "\u274c";
  private static final String UP_ARROW = "\u25b2";
  private static final String DOWN_ARROW = "\u25bc";
  /**
   * These are read at class load through Display.getCurrent(), which returns null off the UI
   * thread, so the class must first load on the UI thread.
   */
  private static final Color HIGHLIGHT_BACKGROUND_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
  private static final Color HIGHLIGHT_BORDER_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_RED);

  private boolean isKeywordModified;
  private StyledText styledText;
  private Composite searchComposite;
  private Text keywordText;
  private Button searchForwardButton;
  private Button searchBackwardButton;
  private Button closeButton;

  private SearchProcessor searchProcessor;

  /**
   * The search bar starts hidden and is shown with Ctrl+F in the styled text.
   */
  public StyledTextSearcher(StyledText styledText, Composite parent, Object layoutData) {
    this.styledText = styledText;

    // Four grid columns hold the keyword field and the three buttons, and the bar is drawn above
    // the styled text.
    this.searchComposite = new Composite(parent, SWT.BORDER);
    this.searchComposite.setLayout(new GridLayout(4, false));
    this.searchComposite.moveAbove(styledText);
    this.searchComposite.setVisible(false);
    this.searchComposite.setLayoutData(layoutData);

    this.keywordText = new Text(searchComposite, SWT.BORDER);
    this.keywordText.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    this.keywordText.addModifyListener(modifyEvent -> isKeywordModified = true);

    this.searchForwardButton = new Button(searchComposite, SWT.PUSH);
    this.searchForwardButton.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    this.searchForwardButton.addListener(SWT.Selection, e -> searchHandler(true));

    this.searchBackwardButton = new Button(searchComposite, SWT.PUSH);
    this.searchBackwardButton.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    this.searchBackwardButton.addListener(SWT.Selection, e -> searchHandler(false));

    this.closeButton = new Button(searchComposite, SWT.PUSH);
    this.closeButton.addListener(SWT.Selection, e -> closeSearch());
    this.closeButton.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    this.closeButton.setText(CROSS);

    this.searchForwardButton.setText(DOWN_ARROW);
    this.searchBackwardButton.setText(UP_ARROW);

    ListenerHelper.addKeyListener(keywordText,
        e -> e.keyCode == SWT.ESC && this.searchComposite.isVisible(), e -> closeSearch());

    // Enter runs a backward search, the same as the up-arrow button.
    ListenerHelper.addKeyListener(keywordText,
        e -> e.keyCode == SWT.CR && this.searchComposite.isVisible(),
        e -> searchHandler(false));

    addSearchShowSupplier(styledText);

    // The processor is created after the widgets because it reads the keyword field and the text
    // through this object.
    searchProcessor = new SearchProcessor(this);
  }

  public boolean isVisible() {
    return this.searchComposite.isVisible();
  }

  public void closeSearch() {
    searchProcessor.reset();
    this.styledText.redraw();
    this.searchComposite.setVisible(false);
  }

  public void showSearch() {
    this.searchComposite.setVisible(true);
    this.keywordText.forceFocus();
  }

  /**
   * Ctrl+F is ignored while the bar is visible, so showSearch, which forces focus into the keyword
   * field, runs only when opening it.
   */
  public void addSearchShowSupplier(Control... suppliers) {
    for (Control supplier : suppliers) {
      ListenerHelper.addKeyListener(supplier,
          e -> (e.stateMask & SWT.CTRL) != 0
              && e.keyCode == ListenerHelper.F_KEYCODE
              && !this.searchComposite.isVisible(),
          e -> showSearch());
    }
  }

  void redraw() {
    styledText.redraw();
  }

  /**
   * Keeps every style in the range's span except those equal to it, then writes them back over
   * that span. StyleRange equality compares start, length and style.
   */
  void removeStyleRange(StyleRange range) {
    StyleRange[] defaultRanges = Arrays.stream(styledText.getStyleRanges(range.start, range.length))
        .filter(r -> !range.equals(r))
        .toArray(StyleRange[]::new);
    styledText.replaceStyleRanges(range.start, range.length, defaultRanges);
  }

  /**
   * Works like removeStyleRange but over the whole text, dropping each style equal to any of the
   * given ranges.
   */
  void removeStyleRanges(List<StyleRange> styleRanges) {
    StyleRange[] defaultRanges = Arrays.stream(styledText.getStyleRanges(0, styledText.getText().length()))
        .filter(range -> !styleRanges.contains(range))
        .toArray(StyleRange[]::new);

    styledText.replaceStyleRanges(0, styledText.getText().length(), defaultRanges);
  }

  void scrollToOffset(int offset) {
    scrollVertical(offset);
    scrollHorizontal(offset);
  }

  String getText() {
    return styledText.getText();
  }

  String getKeyword() {
    return keywordText.getText();
  }

  void setStyleRanges(StyleRange[] ranges) {
    styledText.setStyleRanges(ranges);
  }

  StyleRange getSearchResultStyle(int startOffset, int length) {
    StyleRange styleRange = new StyleRange();
    styleRange.start = startOffset;
    styleRange.length = length;
    styleRange.background = HIGHLIGHT_BACKGROUND_COLOR;
    return styleRange;
  }

  StyleRange getHighlightStyle(int startOffset, int length) {
    StyleRange styleRange = new StyleRange();
    styleRange.start = startOffset;
    styleRange.length = length;
    styleRange.background = HIGHLIGHT_BACKGROUND_COLOR;
    styleRange.borderColor = HIGHLIGHT_BORDER_COLOR;
    styleRange.borderStyle = SWT.BORDER_SOLID;
    return styleRange;
  }

  void addStyleRange(StyleRange range) {
    styledText.setStyleRange(range);
  }

  /**
   * getLocationAtOffset gives x relative to the visible area, so adding the horizontal pixel turns
   * it into an absolute pixel. When that pixel is off screen, the index is set in characters: a
   * target of 800 px with a width of 8 gives index 100.
   */
  private void scrollHorizontal(int offset) {
    int leftIndex = this.styledText.getHorizontalPixel();
    Point charPoint = this.styledText.getLocationAtOffset(offset);

    int vBarWidth = this.styledText.getVerticalBar().isVisible()
        ? this.styledText.getVerticalBar().getSize().x : 0;
    GC gc = new GC(this.styledText);
    int charWidth = gc.getFontMetrics().getAverageCharWidth() + 1;
    gc.dispose();
    int areaWidth = this.styledText.getClientArea().width - vBarWidth;
    int rightIndex = leftIndex + areaWidth;

    int target = charPoint.x + leftIndex;

    if (target < leftIndex || target > rightIndex) {
      this.styledText.setHorizontalIndex(target / charWidth);
    }
  }

  private void scrollVertical(int offset) {
    int targetRowIndex = this.styledText.getLineAtOffset(offset);
    int topIndex = this.styledText.getTopIndex();

    int hBarHeight = this.styledText.getHorizontalBar().isVisible()
        ? this.styledText.getHorizontalBar().getSize().y : 0;
    int areaHeight = (this.styledText.getClientArea().height - hBarHeight)
        / this.styledText.getLineHeight();
    int bottomIndex = topIndex + areaHeight;

    if (topIndex > targetRowIndex || targetRowIndex >= bottomIndex) {
      this.styledText.setTopIndex(targetRowIndex - areaHeight / 3);
    }
  }

  private void searchHandler(boolean forwardDirection) {
    // An empty text returns with no message, unlike a search with no matches.
    if (this.styledText.getText().isEmpty()) {
      return;
    }
    // The keyword changed, so the old matches and their styles are dropped and the matches are
    // built again.
    if (isKeywordModified) {
      searchProcessor.reset();
      isKeywordModified = false;
    }
    searchProcessor.search(forwardDirection);
  }

  public Shell getShell() {
    return searchComposite.getShell();
  }
}
