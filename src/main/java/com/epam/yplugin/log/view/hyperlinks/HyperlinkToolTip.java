/*
 * Builds the tooltip content from a stored list of hyperlinks each time DefaultToolTip asks for
 * it. The content is a vertically scrollable one-column grid with one push button per link,
 * labelled with that link's text. Selecting a button calls that link's open, and links reach the
 * tooltip only through setHyperlinks.
 */
package com.epam.yplugin.log.view.hyperlinks;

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
 * A tooltip that shows one button per hyperlink.
 */
public class HyperlinkToolTip extends DefaultToolTip {

  public HyperlinkToolTip(final Control control) {
    super(control);
  }

  public HyperlinkToolTip(final Control control, final int style, final boolean manualActivation) {
    super(control, style, manualActivation);
  }

  /**
   * Starts empty, so a tooltip shown before setHyperlinks has an empty content area.
   */
  private List<IHyperlink> hyperlinks = new ArrayList<>();

  @Override
  protected Composite createToolTipContentArea(final Event event, final Composite parent) {

    Composite wrapper = new Composite(parent, SWT.V_SCROLL);
    wrapper.setLayout(new GridLayout(1, false));

    // The list is read in order, so the buttons appear from top to bottom in list order.
    hyperlinks.forEach(
        hyperlink -> {
          final Button link = new Button(wrapper, SWT.PUSH);
          link.setText(hyperlink.getHyperlinkText());
          // The button is centred in its cell and takes spare horizontal space but no spare
          // vertical space.
          final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);

          // Each button is at least 500 by 100 pixels.
          gridData.minimumWidth = 500;
          gridData.minimumHeight = 100;
          link.setLayoutData(gridData);
          link.addListener(SWT.Selection, e -> hyperlink.open());

          System.out.println("link add");
        });

    return wrapper;
  }

  public void setHyperlinks(List<IHyperlink> links) {
    // Stores the caller's list itself. Later changes to it show up in the next tooltip.
    this.hyperlinks = links;
  }
}
