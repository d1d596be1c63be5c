/*
 * Provides the Output tab: a read-only, scrollable styled text filling the tab, with a search
 * overlay in its top-right corner. setOutputText hides that search and replaces the whole text.
 */
package com.epam.yplugin.solr.view.tabitem;

import com.epam.yplugin.solr.view.widgets.search.StyledTextSearcher;
import com.epam.yplugin.utils.view.ListenerHelper;
import com.epam.yplugin.utils.view.builders.FormDataBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

public class ResultTabItem extends SolrConsoleTabItem {

    private static final String TITLE = "Output";

    private StyledText outputText;
    private StyledTextSearcher searcher;

    public ResultTabItem(TabFolder parent, int style) {
        super(parent, style);
    }

    public ResultTabItem(TabFolder parent, int style, int index) {
        super(parent, style, index);
    }

    @Override
    protected void createView() {
        setText(TITLE);

        Composite composite = new Composite(getParent(), SWT.NONE);
        setControl(composite);
        composite.setLayout(new FormLayout());

        outputText = new StyledText(composite, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // One-pixel inset on every side from the tab edges.
        outputText.setLayoutData(new FormDataBuilder()
                .top(new FormAttachment(0, 1))
                .left(new FormAttachment(0, 1))
                .bottom(new FormAttachment(100, -1))
                .right(new FormAttachment(100, -1))
                .build());

        // Attached to the same FormLayout as the text, so it floats over it 10 pixels from the top
        // and right.
        searcher = new StyledTextSearcher(outputText, composite, new FormDataBuilder()
                .top(new FormAttachment(0, 10))
                .right(new FormAttachment(100, -10))
                .build());

        // Ctrl+A selects the whole output.
        ListenerHelper.addKeyListener(outputText,
                'a',
                e -> outputText.selectAll(),
                SWT.CONTROL);
        // Escape closes the search only while it is shown.
        ListenerHelper.addKeyListener(outputText,
                e -> e.keyCode == SWT.ESC && searcher.isVisible(),
                e -> searcher.closeSearch());
        searcher.addSearchShowSupplier(getParent());
    }

    public void setOutputText(String text) {
        // Closing the search first means each new result appears without an open search bar.
        searcher.closeSearch();
        outputText.setText(text);
    }
}
