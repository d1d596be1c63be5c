/*
 * Reacts to a choice in the page's template combo. Through the page, it switches the sample widget
 * and style sheet options on for the ybackoffice template and off for any other.
 */
package com.epam.yplugin.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

class ExtensionTemplateListener extends SelectionAdapter {
    final ExtensionWizardPage page;
    private final Composite composite;

    ExtensionTemplateListener(final ExtensionWizardPage extensionWizardPage, final Composite container) {
        super();
        this.page = extensionWizardPage;
        this.composite = container;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        final Combo source = (Combo) event.getSource();
        // The index comes from the event's combo and the text from the page's combo; the page
        // registers this listener only on templateCombo, so both are the same widget.
        final String selectedTemplate = (page.templateCombo).getItem(source.getSelectionIndex());
        if ("ybackoffice".equals(selectedTemplate)) {
            page.setWidgetOptionsEnabled(true, composite);
        } else {
            page.setWidgetOptionsEnabled(false, composite);
        }
    }
}
