package com.epam.yplugin.search;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Finds occurrences of the query in the text of a {@link SearchBar}
 * and navigates between them in either direction.
 */
class MatchNavigator {

  private static final String NO_MATCHES_MESSAGE = "No matches were found";

  private final SearchBar bar;
  /**
   * An empty list means no search has run since the last clear. The next find rebuilds it.
   */
  private LinkedList matches = new LinkedList();
  private ListIterator cursor;
  private StyleRange currentRange;
  private StyleRange highlightedRange;
  private boolean forward = false;

  MatchNavigator(SearchBar bar) {
    this.bar = bar;
  }

  /**
   * Transfer navigation to next (previous if requested) substring occurence
   *
   * @param forward defines direction of navigation
   */
  void find(boolean forward) {

    String query = bar.getQuery();
    String text = bar.getText();

    if (matches.isEmpty()) {
      int index = -1;
      // Searching from index + 1 finds overlapping matches. For example, "aa" in "aaa" gives 0 and
      // 1. An empty query adds nothing, so advance returns null and the message box opens.
      while (!query.isEmpty() && (index = indexOf(text, query, index + 1)) >= 0) {
        matches.add(bar.createHighlight(index, query.length()));
      }
      // setStyleRanges replaces every existing style range in the text with the match highlights.
      bar.applyHighlights(((StyleRange[]) matches.toArray(new StyleRange[0])));
      cursor = matches.listIterator();
      // The direction is recorded here so the first syncDirection after a rebuild does not skip a
      // match.
      this.forward = forward;
    }

    ensureCursor();
    syncDirection(forward);

    StyleRange range = advance(forward);
    if (Objects.isNull(range)) {
      MessageBox box = new MessageBox(bar.getShell(), SWT.OK | SWT.ICON_INFORMATION);
      box.setMessage(NO_MATCHES_MESSAGE);
      box.open();
      return;
    }

    currentRange = bar.createCurrentHighlight(range.start, range.length);
    // Restores the previous current match to its plain highlight; highlightedRange is the plain
    // match object.
    if (Objects.nonNull(highlightedRange)) {
      bar.applyHighlight(highlightedRange);
    }

    bar.applyHighlight(currentRange);
    highlightedRange = range;

    bar.redrawText();
    bar.reveal(highlightedRange.start);
  }

  /**
   * Clears all matches and removes their highlights
   */
  void clear() {
    bar.removeHighlights(matches);
    // The bordered current highlight is not in matches, so it is removed separately.
    if (Objects.nonNull(currentRange)) {
      bar.removeRangeHighlight(currentRange);
    }
    matches.clear();
    cursor = null;
    highlightedRange = null;
  }

  /**
   * Checks if the direction has been changed since last navigation and, if changed, moves the cursor once in the new direction
   */
  private void syncDirection(boolean forward) {
    // ListIterator returns the same element when next is followed by previous. The extra step
    // skips it. After next returned B, previous alone would give B again; with the step it gives
    // A.
    if (forward != this.forward && hasMore(forward)) {
      advance(forward);
      this.forward = forward;
    }
  }

  /**
   * Moves the cursor one match in the given direction
   */
  private StyleRange step(boolean forward) {
    return forward ? (StyleRange) cursor.next() : (StyleRange) cursor.previous();
  }

  /**
   * Return next match, jumping over in circle manner
   */
  private StyleRange advance(boolean forward) {
    if (hasMore(forward)) {
      return step(forward);
    }
    // Wraps around: forward restarts at the first match, backward at the last. Null only when
    // there are no matches.
    if (forward) {
      cursor = matches.listIterator(0);
    } else {
      cursor = matches.listIterator(matches.size());
    }
    if (hasMore(forward)) {
      return step(forward);
    }
    return null;
  }

  /**
   * Plain substring matching
   */
  private int indexOf(String text, String query, int from) {
    return text.indexOf(query, from);
  }

  private boolean hasMore(boolean forward) {
    if (forward && cursor.hasNext()
        || !forward && cursor.hasPrevious()) {
      return true;
    }
    return false;
  }

  private void ensureCursor() {
    if (Objects.isNull(cursor)) {
      cursor = matches.listIterator();
    }
  }
}
