/*
 * Paints a gray placeholder string at the top-left of a StyledText whenever the hint is non-empty
 * and the widget holds no text. The constructor registers paint, resize and dispose listeners on
 * the widget, plus display-wide filters for activate, deactivate, show and hide events; each of
 * these only requests a redraw, and the paint listener decides whether to draw. On dispose the
 * display filters are removed again.
 */
package com.epam.yplugin.hint;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class HintPainter {

  private static int[] filterEvents = new int[]{SWT.Activate, SWT.Deactivate, SWT.Show, SWT.Hide};

  private final StyledText text;
  /**
   * Kept in a field because removeFilter must receive the same instance that addFilter got, and a
   * new method reference would be a different object.
   */
  private final Listener listener;
  private final Color hintColor;
  private String hint;

  public HintPainter(StyledText text) {
    this(text, "");
  }

  public HintPainter(StyledText text, String hint) {
    this.text = Objects.requireNonNull(text);
    listener = this::onDisplayEvent;
    hintColor = createHintColor();
    this.hint = hint;
    install();
  }

  public void setHint(String s) {
    hint = Objects.requireNonNull(s);
    text.redraw();
  }

  public boolean isHintVisible() {
    // For example, hint "query" with empty text gives true, and hint "query" with text "x" gives
    // false, so the hint disappears on the first typed character.
    if (!hint.isEmpty() && text.getText().isEmpty()) {
      return true;
    }
    return false;
  }

  private void install() {
    text.addListener(SWT.Paint, this::paint);
    text.addListener(SWT.Resize, event -> text.redraw());
    text.addListener(SWT.Dispose, this::onDispose);
    for (int filter : filterEvents) {
      text.getDisplay().addFilter(filter, listener);
    }
  }

  private Color createHintColor() {
    return text.getDisplay().getSystemColor(SWT.COLOR_GRAY);
  }

  private void paint(Event event) {
    if (isHintVisible()) {
      // Drawn at the origin of the widget.
      drawHint(event.gc, 0, 0);
    }
  }

  private void onDispose(Event event) {
    for (int filter : filterEvents) {
      text.getDisplay().removeFilter(filter, listener);
    }
  }

  private void onDisplayEvent(Event event) {
    text.redraw();
  }

  private void drawHint(GC gc, int x, int y) {
    gc.setForeground(hintColor);
    gc.drawText(hint, x, y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
  }

}
