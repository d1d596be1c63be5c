/*
 * Shows request results in a read-only, scrollable styled text that fills the tab, with a search
 * bar over its top-right corner. It adds a select-all shortcut and makes Escape close the search
 * bar while it is open. setOutputText closes the search bar and then replaces the whole text.
 */
package com.epam.yplugin.solr.view.tab;

import com.epam.yplugin.search.SearchBar;
import com.epam.yplugin.ui.KeyShortcuts;
import com.epam.yplugin.ui.form.widget.FormDataBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

public class OutputTab extends BaseTab {
    private static final String TITLE = "Output";

    private StyledText outputText;
    private SearchBar searchBar;

    public OutputTab(TabFolder parent, int style) {
        super(parent, style);
    }

    public OutputTab(TabFolder parent, int style, int index) {
        super(parent, style, index);
    }

    @Override
    protected void createControl() {
        setText(TITLE);

        Composite grid = new Composite(getParent(), SWT.NONE);
        setControl(grid);
        grid.setLayout(new FormLayout());

        // READ_ONLY keeps the result from being edited, while scrolling in both directions handles
        // long lines and long output.
        outputText = new StyledText(grid, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        // Offsets of 1 and -1 leave a one-pixel margin on every side.
        FormData layoutData = new FormDataBuilder()
            .withTop(new FormAttachment(0, 1))
            .withLeft(new FormAttachment(0, 1))
            .withBottom(new FormAttachment(100, -1))
            .withRight(new FormAttachment(100, -1))
            .getFormData();
        outputText.setLayoutData(layoutData);

        // The search bar is anchored 10 px from the top and right edges of the same composite.
        searchBar = new SearchBar(outputText, grid,
            new FormDataBuilder()
                .withTop(new FormAttachment(0, 10))
                .withRight(new FormAttachment(100, -10))
                .getFormData());

        // SWT.MOD1 is Ctrl on most platforms and Command on macOS, so MOD1+A selects all text.
        KeyShortcuts.addKeyStrokeHandler(outputText, 'a', e -> outputText.selectAll(), new int[] { SWT.MOD1 });
        // Escape is handled only while the search bar is open; otherwise the key passes on.
        KeyShortcuts.addKeyHandler(outputText, e -> e.keyCode == SWT.ESC && searchBar.isOpen(),
            e -> searchBar.close());
        searchBar.bindControls(getParent());
    }

    public void setOutputText(String result) {
        // Closing first means each new result appears with the search bar closed.
        searchBar.close();

        outputText.setText(result);
    }
}
