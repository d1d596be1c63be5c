/*
 * An SWT key listener that runs the action on key press only when the filter accepts the event;
 * key releases do nothing.
 */
package com.epam.yplugin.ui;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressAdapter extends KeyAdapter {

  private final Predicate<KeyEvent> filter;
  private final Consumer<KeyEvent> action;
  
  KeyPressAdapter(final Predicate<KeyEvent> filter, final Consumer<KeyEvent> action) {
    this.filter = filter;
    this.action = action;
  }
  
  @Override
  public void keyPressed(final KeyEvent e) {
    if (filter.test(e)) {
      action.accept(e);
    }
  }
}
