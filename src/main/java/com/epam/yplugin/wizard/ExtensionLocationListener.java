/*
 * Lets the user choose the extension's output folder: each selection opens a directory dialog on
 * the page's shell, starts it at the current location text, and writes the chosen path into the
 * page's read-only location field.
 */
package com.epam.yplugin.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

class ExtensionLocationListener extends SelectionAdapter {
    final ExtensionWizardPage page;
    private final Composite composite;

    ExtensionLocationListener(final ExtensionWizardPage extensionWizardPage, final Composite container) {
        super();
        this.page = extensionWizardPage;
        this.composite = container;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        final DirectoryDialog dialog = new DirectoryDialog(composite.getShell(), SWT.NONE);
        dialog.setFilterPath(page.locationText.getText());
        final String file = dialog.open();
        // A cancelled dialog returns null, so the previous location stays.
        if (file != null) {
            page.locationText.setText(file);
        }
    }
}
