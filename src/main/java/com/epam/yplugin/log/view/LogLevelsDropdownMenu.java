/*
 * Builds a dropdown of checkable log level names that opens when its button is clicked. The first
 * entry, "Add custom log level", and a separator come before any levels. Levels added later with
 * addItem are appended below them, and each check change or new level passes the list of checked
 * names to the consumer.
 */
package com.epam.yplugin.log.view;

import com.epam.yplugin.log.ui.LevelInputDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class LogLevelsDropdownMenu extends Menu {
    private static final String ADD_CUSTOM_LOG_LEVEL = "Add custom log level";
    private static final String CUSTOM_LOG_LEVEL_DESCRIPTION = "Enter custom log level string.";
    /**
     * A nonzero ID marks the "add" entry so getSelectedItems leaves it out. Level items keep the
     * default ID 0.
     */
    private static final int ADD_ITEM_ID = 1;

    private LevelInputDialog dialog;
    private Consumer<List<String>> updateConsumer;

    public LogLevelsDropdownMenu(Button parent, Consumer<List<String>> updateConsumer) {
        super(parent);
        this.updateConsumer = updateConsumer;
        parent.addListener(SWT.Selection, e -> setVisible(true));

        MenuItem addLevelMenuItem = new MenuItem(this, SWT.NONE);
        addLevelMenuItem.setText(ADD_CUSTOM_LOG_LEVEL);
        addLevelMenuItem.addListener(SWT.Selection, this::addNewItemHandler);
        addLevelMenuItem.setID(ADD_ITEM_ID);

        new MenuItem(this, SWT.SEPARATOR);

    }

    /**
     * Builds the input dialog on first use and returns the same instance afterwards. create() runs
     * once here, before any open().
     */
    private LevelInputDialog obtainDialog() {
        if(Objects.isNull(dialog)) {
            dialog = new LevelInputDialog(getShell());
            dialog.setTitle(ADD_CUSTOM_LOG_LEVEL);
            dialog.setInputMessage(CUSTOM_LOG_LEVEL_DESCRIPTION);
            dialog.create();
        }

        return dialog;
    }

    private void addNewItemHandler(Event event) {
        // The second obtainDialog call returns the same dialog that was just closed, so getValue
        // reads what the user entered.
        if(obtainDialog().open() == Window.OK) {
            // Custom levels start checked and join the pattern at once.
            addItem(obtainDialog().getValue(), true);
            updateConsumer.accept(getSelectedItems());
        }
    }

    public void addItem(String level, boolean defaultChecked) {
        MenuItem menuItem = new MenuItem(this, SWT.CHECK);
        menuItem.setText(level);
        menuItem.setSelection(defaultChecked);
        menuItem.addListener(SWT.Selection, this::itemSelectionChangeHandler);
    }

    private void itemSelectionChangeHandler(Event event) {
        updateConsumer.accept(getSelectedItems());
    }

    /**
     * Keeps items whose ID is 0 and that are checked, in menu order.
     */
    public List<String> getSelectedItems() {
        return Arrays.stream(getItems())
                .filter(item -> item.getID() == 0 && item.getSelection())
                .map(Item::getText)
                .collect(Collectors.toList());
    }

    /**
     * Left empty so that SWT allows Menu to be subclassed; the inherited check would throw.
     */
    @Override
    protected void checkSubclass() {
    }
}
