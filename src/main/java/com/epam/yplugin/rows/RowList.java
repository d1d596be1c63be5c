/*
 * Scrollable list of text rows with Add and Clear buttons. createControls must run before anything
 * else: it builds the scroller and a two-column content grid whose first grid row is a button bar
 * spanning both columns. Each later RowEntry adds its text field and delete button as the two
 * cells of a new grid row. Adding, a per-row delete and a confirmed Clear each change the rows
 * list, then relayout recomputes the scroll extent and the Clear button is enabled only while rows
 * exist.
 */
package com.epam.yplugin.rows;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RowList {

  private static final int BUTTON_SPAN = 2;
  private static final String CLEAR_WARNING = "This action leads to clear all rows. Do you want to remove all rows?";
  private static final String ADD_LABEL = "Add";
  private static final String CLEAR_LABEL = "Clear";
  private static final int BUTTON_HEIGHT = 20;
  private static final String DEFAULT_QUERY = "pk:[ 100 TO * ]";

  /**
   * Kept in insertion order, which matches the on-screen order because each RowEntry appends its
   * widgets at the end of the content grid.
   */
  private List<RowEntry> rows = new ArrayList<>();

  private ScrolledComposite scroller;
  private Composite content;
  private Button clearButton;

  public void createControls(Composite composite) {
    scroller = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    content = new Composite(scroller, SWT.NONE);
    content.setLayout(new GridLayout(2, false));

    Composite buttonRow = new Composite(content, SWT.BORDER);
    buttonRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, BUTTON_SPAN, 1));
    // Four columns hold a filler label, Add, a filler label and Clear; the two fillers grab and
    // share the spare width, which places Add near the middle and Clear at the right edge.
    GridLayout layout = new GridLayout(4, false);
    layout.horizontalSpacing = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.verticalSpacing = 0;

    buttonRow.setLayout(layout);
    new Label(buttonRow, SWT.HORIZONTAL).setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    Button addButton = new Button(buttonRow, SWT.PUSH);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    gd.heightHint = BUTTON_HEIGHT;
    addButton.setLayoutData(gd);
    addButton.setText(ADD_LABEL);
    addButton.addListener(SWT.Selection, this::onAdd);
    new Label(buttonRow, SWT.HORIZONTAL).setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    clearButton = new Button(buttonRow, SWT.PUSH);
    GridData clearGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    clearGd.heightHint = BUTTON_HEIGHT;
    clearButton.setLayoutData(clearGd);
    clearButton.setText(CLEAR_LABEL);
    clearButton.addListener(SWT.Selection, this::onClear);

    if (PlatformUI.isWorkbenchRunning()) {
      addButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
      clearButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_CLEAR));
    }
    scroller.setContent(content);
    // The list starts empty, so Clear starts disabled.
    updateClearButton();
  }

  public void onAdd(Event event) {
    RowEntry entry = new RowEntry(content, this::removeRow);
    entry.setPlaceholder(DEFAULT_QUERY);
    rows.add(entry);
    relayout();
    updateClearButton();
  }


  public void relayout() {
    // pack sizes the content to its preferred size, and setMinSize makes scroll bars appear once
    // the viewport is smaller than that; without it the expand flags would squeeze the content
    // into the viewport.
    content.pack();
    scroller.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    scroller.layout();
  }

  private void removeRow(RowEntry entry) {
    rows.remove(entry);
    relayout();
    updateClearButton();
  }

  private void onClear(Event event) {
    if (confirmClear()) {
      // Rows are disposed directly, not through their delete buttons, so removeRow is not called
      // and the list is emptied in one step.
      rows.forEach(RowEntry::dispose);
      rows.clear();
      relayout();
      updateClearButton();
    }
  }

  private boolean confirmClear() {
    MessageBox box = new MessageBox(scroller.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
    box.setMessage(CLEAR_WARNING);
    if (box.open() == SWT.YES) {
      return true;
    } else {
      return false;
    }
  }

  private void updateClearButton() {
    clearButton.setEnabled(!rows.isEmpty());
  }

  public String[] getValues() {
    // For rows "a", "" and "b" the result is ["a", "b"]; blank rows are dropped, so the array can
    // be shorter than the row count.
    return rows.stream().map(RowEntry::getText).filter(s -> !s.isEmpty()).toArray(String[]::new);
  }

  public void setTooltip(String s) {
    scroller.setToolTipText(s);
  }

}
