package com.epam.yplugin.wizard;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class ConsumerMouseListener implements MouseListener {
    final ExtensionWizardPage page;
    private final Consumer consumer;

    ConsumerMouseListener(final ExtensionWizardPage extensionWizardPage, final Consumer mouseConsumer) {
        this.page = extensionWizardPage;
        this.consumer = mouseConsumer;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        //donothing
    }

    @Override
    public void mouseDown(final MouseEvent e) {
        //donothing
    }

    /**
     * The action runs only on mouse release. Press and double-click do nothing, so one click
     * triggers the consumer exactly once.
     */
    @Override
    public void mouseUp(final MouseEvent e) {
        consumer.accept(e);
    }
}
