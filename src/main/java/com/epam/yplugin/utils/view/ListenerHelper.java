/*
 * Attaches key-press handlers to SWT controls, either with any predicate on the event or with a
 * key code plus required modifier masks folded into one predicate before delegating.
 */
package com.epam.yplugin.utils.view;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

public class ListenerHelper {

    public static final int F_KEYCODE = 'f';
    public static final int A_KEYCODE = 'a';
    public static final int ESC_KEYCODE = SWT.ESC;
    public static final int ENTER_KEYCODE = SWT.CR;

    public static void addKeyListener(Control target, Predicate<KeyEvent> condition, Consumer<KeyEvent> handler) {
        target.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (condition.test(e)) {
                    handler.accept(e);
                }
            }
        });
    }

    public static void addKeyListener(Control target, int keyCode, Consumer<KeyEvent> handler, int... modifiers) {
        Predicate<KeyEvent> condition = keyEvent -> keyEvent.keyCode == keyCode;

        for (int modifier : modifiers) {
            // Each modifier must be held, so with SWT.CTRL and SWT.SHIFT, Ctrl+Shift+f passes but
            // Ctrl+f fails; with no modifiers only the key code is tested.
            condition = condition.and(keyEvent -> (keyEvent.stateMask & modifier) != 0);
        }

        addKeyListener(target, condition, handler);
    }

}
