/*
 * Tooltip whose content is one push button per hyperlink in a vertically scrollable column. The
 * buttons are built from the current list each time the content area is created, and pressing one
 * opens its link.
 */
package com.epam.yplugin.log.ui.hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 *
 * A tooltip with content pane is a list of hyperlinks.
 */
public class HyperlinkToolTip extends DefaultToolTip {

    private List<IHyperlink> links = new ArrayList<>();

    public HyperlinkToolTip(Control control) {
        super(control);
    }

    public HyperlinkToolTip(Control control, int style, boolean manualActivation) {
        super(control, style, manualActivation);
    }

    @Override
    protected Composite createToolTipContentArea(Event event, Composite composite) {
        // The content area is built again each time the tooltip is shown, so links set between
        // showings take effect.
        Composite content = new Composite(composite, SWT.V_SCROLL);
        GridLayout gridLayout = new GridLayout(1, false);
        content.setLayout(gridLayout);
        links.forEach(link -> {
            Button button = new Button(content, SWT.PUSH);
            button.setText(link.getHyperlinkText());
            GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
            // Each button is at least 500 by 100 pixels and is centered in a column that grabs
            // extra width.
            layoutData.minimumWidth = 500;
            layoutData.minimumHeight = 100;
            button.setLayoutData(layoutData);
            // Opens the link directly on selection, with no check of its target.
            button.addListener(SWT.Selection, e -> link.open());
            System.out.println("link add");
        });
        return content;
    }

    public void setLinks(List<IHyperlink> links) {
        // Keeps the reference it is given, so later changes to that list show up the next time the
        // tooltip is built.
        this.links = links;
    }
}
