package com.epam.yplugin.solr.view.tabitem;

import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Subclasses build their UI in createView, which both constructors call.
 */
public abstract class SolrConsoleTabItem extends TabItem {

    public SolrConsoleTabItem(TabFolder parent, int style) {
        super(parent, style);
        // This runs before subclass field initializers and constructor bodies, so createView
        // cannot use fields set there.
        createView();
    }

    public SolrConsoleTabItem(TabFolder parent, int style, int index) {
        super(parent, style, index);
        createView();
    }

    /**
     * SWT rejects subclasses of its widgets by default; this empty override allows extending
     * TabItem.
     */
    @Override
    protected void checkSubclass() {
        // Do nothing
    }

    /**
     * Generate a tab item view.
     */
    protected abstract void createView();

    /**
     * Set focus at the top element of a tab item.
     */
    public void setFocus() {
        // Do nothing by default
    }

}
