/*
 * Adapts a Consumer to an SWT MouseListener so that button actions can be given as lambdas; only
 * releasing the mouse button runs it, while presses and double-clicks are ignored.
 */
package com.epam.yplugin.flexsearch.condition;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class ConsumerMouseListener implements MouseListener {

    private final Consumer action;

    ConsumerMouseListener(final Consumer consumer) {
        this.action = consumer;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent mouseEvent) {

    }

    @Override
    public void mouseDown(final MouseEvent mouseEvent) {

    }

    @Override
    public void mouseUp(final MouseEvent mouseEvent) {
        action.accept(mouseEvent);
    }
}
