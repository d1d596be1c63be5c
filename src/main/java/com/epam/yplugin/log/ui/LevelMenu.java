/*
 * Drop-down menu attached to a button for choosing which log levels are shown. The first entry
 * opens a LevelInputDialog for adding a custom level, a separator follows, and each level becomes
 * a check item after that. Toggling a level item sends the texts of all checked level items to the
 * consumer. The add item is told apart from the level items only by its ID.
 */
package com.epam.yplugin.log.ui;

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

public class LevelMenu extends Menu {
    private static final String ADD_LEVEL_TEXT = "Add custom log level";
    private static final String ADD_LEVEL_MESSAGE = "Enter custom log level string.";
    /**
     * Marks the add item so getSelectedLevels leaves it out; level items and the separator keep
     * the default ID 0.
     */
    private static final int ADD_LEVEL_ITEM_ID = 1;

    private LevelInputDialog addLevelDialog;
    private Consumer levelsConsumer;

    public LevelMenu(final Button parentButton, final Consumer levelsConsumer) {
        super(parentButton);
        this.levelsConsumer = levelsConsumer;

        // Pressing the button pops up this menu.
        parentButton.addListener(SWT.Selection, event -> setVisible(true));

        final MenuItem addLevelItem = new MenuItem(this, SWT.NONE);
        addLevelItem.setText(ADD_LEVEL_TEXT);
        addLevelItem.addListener(SWT.Selection, this::onAddLevelClicked);
        addLevelItem.setID(ADD_LEVEL_ITEM_ID);

        new MenuItem(this, SWT.SEPARATOR);
    }

    /**
     * Created once and reused, with create() called before the first open so the title and message
     * are already set.
     */
    private LevelInputDialog getAddLevelDialog() {
        if (Objects.isNull(addLevelDialog)) {
            addLevelDialog = new LevelInputDialog(getShell());
            addLevelDialog.setTitle(ADD_LEVEL_TEXT);
            addLevelDialog.setInputMessage(ADD_LEVEL_MESSAGE);
            addLevelDialog.create();
        }
        return addLevelDialog;
    }

    private void onAddLevelClicked( final Event event) {
        int result = getAddLevelDialog().open();
        if (result == Window.OK) {
            // A new custom level starts checked, but the consumer is not called until some level
            // item is toggled.
            addLevelItem(getAddLevelDialog().getValue(), true);
        }
    }

    public void addLevelItem( final String text, final boolean on) {
        final MenuItem item = new MenuItem(this, SWT.CHECK);
        // An empty entry still adds a check item, with empty text.
        item.setText(text);
        item.setSelection(on);
        item.addListener(SWT.Selection, this::onLevelItemSelected);
    }

    private void onLevelItemSelected( final Event event) {
        levelsConsumer.accept(getSelectedLevels());
    }

    public List getSelectedLevels() {
        // Example: FATAL checked, INFO unchecked and the add item with ID 1 give ["FATAL"]; the
        // separator is never selected, so it drops out.
        return Arrays.stream(getItems()).filter(item -> item.getID() == 0 && item.getSelection())
                .map(Item::getText).collect(Collectors.toList());
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    @Override
    protected void checkSubclass() {
    }
}
