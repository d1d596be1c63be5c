/*
 * Adapts a Consumer to an SWT selection listener: each widgetSelected event is handed to it, while
 * default selection keeps SelectionAdapter's empty behavior.
 */
package com.epam.yplugin.flexsearch.condition;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionListener extends SelectionAdapter {

    private final Consumer action;

    ConsumerSelectionListener(final Consumer consumer) {
        this.action = consumer;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        action.accept(event);
    }
}
