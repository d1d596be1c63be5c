/*
 * Keeps the shared query's attribute list in step with the check marks of the builder's attribute
 * table.
 */
package com.epam.yplugin.flexsearch.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

class TableSelectionListener extends SelectionAdapter {

    final QueryBuilderView owner;

    TableSelectionListener(QueryBuilderView owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        TableItem[] items;
        int length = (items = owner.attributeTable.getItems()).length;

        // Every row is checked on each event, not just the clicked one; the first-column text,
        // such as '*', is what gets added or removed.
        for (int i = 0; i < length; ++i) {
            TableItem item = items[i];
            if (item.getChecked()) {
                owner.query.getAttributes().add(item.getText());
            } else if (owner.query.getAttributes().contains(item.getText())) {
                owner.query.getAttributes().remove(item.getText());
            }
        }

    }
}
