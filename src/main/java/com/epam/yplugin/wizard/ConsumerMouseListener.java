package com.epam.yplugin.wizard;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerMouseListener extends SelectionAdapter {
    final ExtensionWizardPage page;
    private final Consumer consumer;

    ConsumerMouseListener(final ExtensionWizardPage extensionWizardPage, final Consumer mouseConsumer) {
        this.page = extensionWizardPage;
        this.consumer = mouseConsumer;
    }

    /**
     * The action runs when the button is selected: a left click released over it, or Space/Enter
     * while it has the focus. One selection triggers the consumer exactly once.
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {
        consumer.accept(e);
    }
}
