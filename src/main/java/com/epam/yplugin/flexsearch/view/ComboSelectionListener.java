/*
 * Reacts to a type chosen in the builder's combo by resetting the shared query model and the
 * builder's tables for that type.
 */
package com.epam.yplugin.flexsearch.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class ComboSelectionListener extends SelectionAdapter {

    final QueryBuilderView owner;
    private final Combo combo;

    ComboSelectionListener(QueryBuilderView owner, Combo combo) {
        this.owner = owner;
        this.combo = combo;
    }

    public void widgetSelected(SelectionEvent event) {
        String name = combo.getItem(combo.getSelectionIndex());
        owner.query.setTableName(name);
        // Old attributes are cleared before refilling, since the new rows start unchecked.
        owner.query.getAttributes().clear();
        owner.fillAttributeTable(name);
        owner.conditionTable.clear();
        owner.executeButton.setEnabled(true);
    }
}
