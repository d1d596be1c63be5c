/*
 * A style range that can also act as a single-offset probe, so a TreeMap keyed by ranges can find
 * the range covering a text offset. Two ranges order by start, then by end; a probe compared with
 * a range gives 0 when start <= position <= start + length.
 */
package com.epam.yplugin.log.view.hyperlinks;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;

public class ComparableStyleRange extends StyleRange implements Comparable<ComparableStyleRange> {

  private int position;
  private boolean isPosition;

  private int end = -1;

  /**
   * Computed on first use and then cached; a range at 10 with length 5 gives 15.
   */
  private int end() {
    if (end < 0) {
      end = start + length;
    }
    return end;
  }

  @Override
  public int compareTo(ComparableStyleRange range) {
    if (this.isPosition && range.isPosition) {
      return this.position - range.position;
    }
    if (this.isPosition) {
      // The end is inclusive: for the range 10..15, position 15 matches and position 16 sorts
      // after it.
      if (this.position > range.end()) return 1;
      if (this.position < range.start) return -1;
      return 0;
    }
    if (range.isPosition) {
      if (range.position < this.start) return 1;
      if (range.position > this.end()) {
        return -1;
      }
      return 0;
    }
    return start != range.start
        ? Integer.compare(start, range.start)
        : Integer.compare(end(), range.end());
  }

  public ComparableStyleRange(int position) {
    super();
    this.position = position;
    this.isPosition = true;
  }

  public ComparableStyleRange() {
    super();
  }

  public ComparableStyleRange(TextStyle style) {
    super(style);
  }

  public ComparableStyleRange(int start, int length, Color foreground, Color background) {
    super(start, length, foreground, background);
  }

  public ComparableStyleRange(
      int start, int length, Color foreground, Color background, int fontStyle) {
    super(start, length, foreground, background, fontStyle);
  }
}
