/*
 * Base for tab items that build their own content: each constructor creates the SWT tab item and
 * then calls createControl at once.
 */
package com.epam.yplugin.solr.view.tab;

import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class BaseTab extends TabItem {

    public BaseTab(TabFolder parent, int style) {
        super(parent, style);
        // createControl runs before any subclass constructor body, so fields assigned there are
        // still null inside it and may only be used later, from callbacks.
        createControl();
    }

    public BaseTab(TabFolder parent, int style, int index) {
        super(parent, style, index);
        createControl();
    }

    // Allows subclassing of the SWT tab item.
    protected void checkSubclass() {
    }

    protected abstract void createControl();

    /**
     * Does nothing by default; subclasses override it to move keyboard focus.
     */
    public void focus() {
    }
}
