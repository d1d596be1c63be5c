/*
 * Finds every occurrence of the parent's keyword in its text, paints each one with the result
 * style, and steps through them one at a time, outlining the current match and scrolling to it.
 * The match list is built on the first search after a reset and kept until the next reset. A list
 * iterator and the last direction used carry the position between calls, and the position wraps at
 * either end.
 */
package com.epam.yplugin.solr.view.widgets.search;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.MessageBox;

class SearchProcessor {

  private static final String NOTHING_FOUND = "No matches were found";

  private final StyledTextSearcher parent;
  /**
   * Matches in text order. This stays empty while nothing matches, so each search scans the text
   * again.
   */
  private LinkedList<StyleRange> styleRanges = new LinkedList<>();
  private ListIterator<StyleRange> rangeListIterator;

  private StyleRange highlightStyleRange;
  private StyleRange currentStyleRange;
  /**
   * Needed because a ListIterator returns the same element when next() is followed by previous(),
   * or the reverse.
   */
  private boolean previousForwardDirection = false;

  SearchProcessor(StyledTextSearcher parent) {
    this.parent = parent;
  }

  void search(boolean forwardDirection) {
    String keyword = parent.getKeyword();
    String text = parent.getText();

    if (styleRanges.isEmpty()) {
      int position = -1;
      // an empty keyword would match at the end of the text forever
      while (!keyword.isEmpty() && (position = search(text, keyword, position + 1)) >= 0) {
        styleRanges.add(parent.getSearchResultStyle(position, keyword.length()));
      }
      // Replaces every style range in the text with the result ranges, so all matches show before
      // one is outlined.
      parent.setStyleRanges(styleRanges.toArray(new StyleRange[0]));
      rangeListIterator = styleRanges.listIterator();
      previousForwardDirection = forwardDirection;
    }

    checkListIterator();
    prepareIteratorIfDirectionChange(forwardDirection);
    StyleRange nextRange = getAfterElement(forwardDirection);

    if (Objects.isNull(nextRange)) {
      MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION | SWT.OK);
      messageBox.setMessage(NOTHING_FOUND);
      messageBox.open();
      return;
    }
    highlightStyleRange = parent.getHighlightStyle(nextRange.start, nextRange.length);

    // Repainting the previous match with its plain result style drops its outline, so only one
    // match stays outlined.
    if (Objects.nonNull(currentStyleRange)) {
      parent.addStyleRange(currentStyleRange);
    }
    parent.addStyleRange(highlightStyleRange);
    currentStyleRange = nextRange;
    parent.redraw();

    parent.scrollToOffset(currentStyleRange.start);
  }

  void reset() {
    parent.removeStyleRanges(styleRanges);
    if (Objects.nonNull(highlightStyleRange)) {
      parent.removeStyleRange(highlightStyleRange);
    }

    styleRanges.clear();
    rangeListIterator = null;
    currentStyleRange = null;
  }

  /**
   * Discards the repeat: after next() returned match 2, a backward step would return match 2
   * again, so it is skipped and the caller gets match 1.
   */
  private void prepareIteratorIfDirectionChange(boolean forwardDirection) {
    if (forwardDirection != previousForwardDirection && hasAfterElement(forwardDirection)) {
      getAfterElement(forwardDirection);
      previousForwardDirection = forwardDirection;
    }
  }

  private StyleRange obtainAfterElement(boolean forwardDirection) {
    return forwardDirection ? rangeListIterator.next() : rangeListIterator.previous();
  }

  /**
   * Forward past the last match restarts at the first, and backward before the first goes to the
   * last. It returns null only when the list is empty.
   */
  private StyleRange getAfterElement(boolean forwardDirection) {
    if (hasAfterElement(forwardDirection)) {
      return obtainAfterElement(forwardDirection);
    }

    if (forwardDirection) {
      rangeListIterator = styleRanges.listIterator(0);
    } else {
      rangeListIterator = styleRanges.listIterator(styleRanges.size());
    }

    if (hasAfterElement(forwardDirection)) {
      return obtainAfterElement(forwardDirection);
    }

    return null;
  }

  private int search(String text, String keyword, int start) {
    return text.indexOf(keyword, start);
  }

  private boolean hasAfterElement(boolean forwardDirection) {
    if ((forwardDirection && rangeListIterator.hasNext())
        || (!forwardDirection && rangeListIterator.hasPrevious())) {
      return true;
    }
    return false;
  }

  private void checkListIterator() {
    if (Objects.isNull(rangeListIterator)) {
      rangeListIterator = styleRanges.listIterator();
    }
  }
}
