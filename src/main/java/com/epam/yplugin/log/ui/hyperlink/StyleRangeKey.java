package com.epam.yplugin.log.ui.hyperlink;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;

public class StyleRangeKey extends StyleRange implements Comparable {

	private int position;

	private boolean isPoint;

	/**
	 * Filled on the first getEnd call, so start and length must be set before the key is first
	 * compared.
	 */
	private int cachedEnd = -1;

	/**
	 * @return position of end bound for {@link StyleRange}
	 */
	private int getEnd() {
		if (cachedEnd < 0) {
			cachedEnd = start + length;
		}
		return cachedEnd;
	}

	/**
	 * Compare keys depends on {@link StyleRangeKey} type: point keys are compared
	 * by position, a point and a range by whether the point lies within the range.
	 */
	public int compareKeys(StyleRangeKey key) {

		// A point compares equal to any range that holds it, so a TreeMap lookup by point finds
		// the enclosing link. For example, start 10 and length 5 matches points 10 through 15.
		if (this.isPoint && key.isPoint) {
			return this.position - key.position;
		}
		if (this.isPoint) {

			if (this.position > key.getEnd()) {
				return 1;
			} else if (this.position >= key.start) {
				return 0;
			} else {
				return -1;
			}
		}

		if (key.isPoint) {
			if (key.position < this.start) {
				return 1;
			} else if (key.position > this.getEnd()) {
				return -1;
			} else {
				return 0;
			}
		}

		// Two ranges are ordered by start, then by end.
		if (this.start != key.start) {
			return Integer.compare(this.start, key.start);
		}
		return Integer.compare(getEnd(), key.getEnd());
	}

	public StyleRangeKey(int position) {
		this.position = position;
		this.isPoint = true;
	}

	public StyleRangeKey() {
	}

	public StyleRangeKey(TextStyle style) {
		super(style);
	}

	public StyleRangeKey(int start, int length, Color foreground, Color background) {
		super(start, length, foreground, background);
	}

	public StyleRangeKey(int start, int length, Color foreground, Color background, int fontStyle) {
		super(start, length, foreground, background, fontStyle);
	}

	@Override
	public int compareTo(Object key) {
		return this.compareKeys((StyleRangeKey) key);
	}

}
