/*
 * Registers key handlers on SWT controls, with addKeyStrokeHandler turning a key code and modifier
 * masks into a filter for addKeyHandler.
 */
package com.epam.yplugin.ui;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

public class KeyShortcuts {
  
  public static final int KEY_F = 'f';
  public static final int KEY_A = 'a';
  public static final int KEY_ESCAPE = SWT.ESC;
  public static final int KEY_ENTER = SWT.CR;

  public static void addKeyHandler(final Control control, final Predicate<KeyEvent> filter, final Consumer<KeyEvent> action) {
    control.addKeyListener(new KeyPressAdapter(filter, action));
  }
  
  public static void addKeyStrokeHandler(final Control control, final int keyCode, final Consumer<KeyEvent> action, final int...stateCodes) {
    Predicate<KeyEvent> filter = e -> e.keyCode == keyCode;
    for (final int stateCode : stateCodes) {
      // Each mask adds a required modifier, e.g. KEY_F with SWT.CTRL fires only while CTRL is
      // held. Unlisted modifiers are not rejected, and with no masks the key code alone decides.
      filter = filter.and(e -> (e.stateMask & stateCode) != 0);
    }
    addKeyHandler(control, filter, action);
  }
}
