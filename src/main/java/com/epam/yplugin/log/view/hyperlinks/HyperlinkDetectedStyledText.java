/*
 * A styled text widget that finds stack-trace frames in its text, underlines and colors them, and
 * opens the frame's source on Ctrl+click. Each append rescans the whole text, and every match
 * becomes a ComparableStyleRange mapped to its parsed HyperLinkData in a sorted map. A click looks
 * up that map with a probe at the caret offset and hands the data to StringHyperlinkDetector.
 */
package com.epam.yplugin.log.view.hyperlinks;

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

public class HyperlinkDetectedStyledText extends StyledText {

  /**
   * Matches frames such as "a.b.C.m(C.java:42)"; the package group is optional, so it is null for
   * "C.m(C.java:42)". Only letters are allowed in names, so a digit, underscore or "$" in a name
   * breaks the match.
   */
  private static final Pattern JAVA_STACKTRACE_PATTERN =
      Pattern.compile(
          "(?u)((?<package>(\\p{L}+)((\\.\\p{L}+)*(\\p{L}+)))\\.)?(?<class>\\p{L}+)\\.(?<method>\\p{L}+)\\((?<"
              + "file>\\p{L}+)\\.java:(?<offset>\\d+)\\)");

  private Pattern hyperlinkDetectPattern;
  private StringHyperlinkDetector detector;
  private Color linkColor;

  /**
   * Equal ranges compare as 0, so rescanning the same text replaces the value for an existing
   * range instead of adding a second entry.
   */
  private Map<ComparableStyleRange, HyperLinkData> linkStyleRangeTextMap = new TreeMap<>();

  public HyperlinkDetectedStyledText(Composite parent, int style) {
    this(parent, JAVA_STACKTRACE_PATTERN, style);
  }

  public HyperlinkDetectedStyledText(Composite parent, Pattern hyperlinkPattern, int style) {
    super(parent, style);
    this.hyperlinkDetectPattern = hyperlinkPattern;

    detector = new StringHyperlinkDetector();
    linkColor = new Color(getDisplay(), 0x0B, 0x53, 0xC6);
    this.addListener(SWT.Dispose, e -> linkColor.dispose());
    this.addListener(SWT.MouseDown, this::hyperlinkClickHandler);
  }

  /**
   * Clearing the map along with the text keeps old ranges from matching offsets in the new text.
   */
  public void clear() {
    setText("");
    setStyleRanges(new StyleRange[0]);
    linkStyleRangeTextMap.clear();
  }

  public void appendText(String text) {
    String currentText = this.getText();
    super.setText(currentText + text);
    detectHyperlinks();
  }

  @Override
  protected void checkSubclass() {
    // allow subclassing StyledText
  }

  private void detectHyperlinks() {
    Matcher matcher = hyperlinkDetectPattern.matcher(getText());
    while (matcher.find()) {
      System.out.println(matcher.group());
      int start = matcher.start();
      int end = matcher.end();

      ComparableStyleRange styleRange = new ComparableStyleRange();
      styleRange.start = start;
      styleRange.length = end - start;
      styleRange.underlineStyle = SWT.NORMAL;
      styleRange.foreground = linkColor;

      HyperLinkData linkData =
          new HyperLinkData(
              matcher.group("package"),
              matcher.group("class"),
              matcher.group("method"),
              matcher.group("file"),
              Integer.parseInt(matcher.group("offset")));

      linkStyleRangeTextMap.put(styleRange, linkData);
      setStyleRange(styleRange);
    }
  }

  private void hyperlinkClickHandler(Event event) {
    if ((event.stateMask & SWT.CTRL) != 0) { // Ctrl+click opens the link
      int position = getSelectionRange().x;
      HyperLinkData link = linkStyleRangeTextMap.get(new ComparableStyleRange(position));
      System.out.println(link);

      if (link != null) {
        detector.tryOpenHyperlink(link, getDisplay());
      }
    }
  }
}
