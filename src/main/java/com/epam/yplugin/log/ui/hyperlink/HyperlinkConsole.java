/*
 * Styled text widget that finds stack-frame text and turns it into Ctrl-clickable links. Each
 * append rescans the whole text with the pattern. Every match is underlined, colored and stored
 * with its package, class, method, file and line in a map keyed by its range. A Ctrl+mouse-down
 * looks up the range that holds the selection start and passes that location to HyperlinkOpener,
 * which finds the type in the workspace and opens it.
 */
package com.epam.yplugin.log.ui.hyperlink;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import com.epam.yplugin.log.view.hyperlinks.HyperLinkData;

public class HyperlinkConsole extends StyledText {

	private HyperlinkOpener opener;

	/**
	 * Provides regexp pattern matching stack trace elements:<br/>
	 * fully.qualified.package.ClassName.methodName(FileName.java:line)
	 */
	private static final Pattern DEFAULT_PATTERN = Pattern.compile(
			"(?u)((?<package>(\\p{L}+)((\\.\\p{L}+)*(\\p{L}+)))\\.)?(?<class>\\p{L}+)\\.(?<method>\\p{L}+)\\((?<file>\\p{L}+)\\.java:(?<offset>\\d+)\\)");

	private Pattern pattern;
	private Color linkColor;

	/**
	 * Sorted by StyleRangeKey ordering, so a point key built from a caret offset finds the stored
	 * range that contains it, end offset included.
	 */
	private Map<StyleRangeKey, HyperLinkData> rangeLinks = new TreeMap<>();

	public HyperlinkConsole(Composite parent, int style) {
		this(parent, DEFAULT_PATTERN, style);
	}

	public HyperlinkConsole(Composite parent, Pattern pattern, int style) {
		super(parent, style);
		this.pattern = pattern;
		opener = new HyperlinkOpener();
		linkColor = new Color(getDisplay(), 11, 83, 198);
		// The color belongs to this widget's display and is released only when the widget is
		// disposed.
		addListener(SWT.Dispose, e -> linkColor.dispose());
		addListener(SWT.MouseDown, this::onClick);
	}

	public void clear() {
		setText("");
		// Styles and link entries are cleared together, so old ranges cannot match offsets in the
		// new text.
		setStyleRanges(new StyleRange[] {});
		rangeLinks.clear();
	}

	public void appendText(String text) {
		String current = getText();
		// The text is replaced as a whole and findLinks rescans all of it, so earlier matches are
		// found again and overwrite their equal-range entries in the map.
		super.setText(current + text);
		findLinks();
	}

	/**
	 * Allows this SWT widget to be subclassed.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Search pattern matching for console.
	 */
	private void findLinks() {

		Matcher matcher = pattern.matcher(getText());

		while (matcher.find()) {
			System.out.println(matcher.group());
			int start = matcher.start();
			int end = matcher.end();
			StyleRangeKey key = new StyleRangeKey();
			key.start = start;
			key.length = end - start;
			key.underlineStyle = SWT.UNDERLINE_SINGLE;
			key.foreground = linkColor;
			HyperLinkData hyperlink = new HyperLinkData(matcher.group("package"), matcher.group("class"),
					matcher.group("method"), matcher.group("file"), Integer.parseInt(matcher.group("offset")));
			rangeLinks.put(key, hyperlink);
			// The key is also the drawn style: its start, length, underline and color decide how
			// the match looks.
			setStyleRange(key);
		}
	}

	private void onClick(Event event) {
		// check whether ctrl key is pressed
		if ((event.stateMask & SWT.CTRL) != 0) {
			// The selection start is the caret offset after the click; for a link starting at 10
			// with length 5, any offset from 10 to 15 matches it.
			StyleRangeKey key = new StyleRangeKey(getSelectionRange().x);
			HyperLinkData target = rangeLinks.get(key);
			System.out.println(target);
			if (target != null) {
				opener.openSource(target, getDisplay());
			}
		}
	}
}
