/*
 * Builds a scrollable two-column list of free-text rows under a toolbar with Add and Clear
 * buttons, and hands out the non-empty row texts. createView must run first, because it creates
 * the composites and the Clear button that the other methods use. Adding a row, a row removing
 * itself through its callback, and clearing all rows each update the rows list, then resize the
 * scrolled area and set Clear enabled exactly when at least one row exists.
 */
package com.epam.yplugin.solr.view.widgets.table;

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

public class TextTablePart {

  /**
   * Each row fills two grid cells, text field and remove button, so the toolbar spans both
   * columns.
   */
  private static final int NUM_COLUMNS = 2;
  private static final String CONFIRMATION = "This action leads to clear all rows. Do you want to remove all rows?";
  private static final String ADD = "Add";
  private static final String CLEAR = "Clear";
  private static final int BUTTON_HEIGHT_HINT = 20;
  /**
   * Hint painted into every newly added, still empty row.
   */
  private static final String ROW_PLACEHOLDER = "pk:[ 100 TO * ]";
  
  private List<TableRowItem> rows = new ArrayList<>();
  private ScrolledComposite scrolledComposite;
  private Composite tableComposite;
  private Button clearButton;

  public void createView(Composite parent) {
    
    scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    
    tableComposite = new Composite(scrolledComposite, SWT.NONE);
    tableComposite.setLayout(new GridLayout(NUM_COLUMNS, false));
    
    Composite toolBarComposite = new Composite(tableComposite, SWT.BORDER);
    toolBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, NUM_COLUMNS, 1));
    // Four toolbar cells: spacer, Add, spacer, Clear; only the two spacers take extra width, so
    // Add sits between them and Clear at the right edge.
    GridLayout toolBarGridLayout = new GridLayout(4, false);
    toolBarGridLayout.horizontalSpacing = 0;
    toolBarGridLayout.marginHeight = 0;
    toolBarGridLayout.marginWidth = 0;
    toolBarGridLayout.verticalSpacing = 0;
    toolBarComposite.setLayout(toolBarGridLayout);
    
    Label leftSpacer = new Label(toolBarComposite, SWT.HORIZONTAL);
    leftSpacer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    
    Button addButton = new Button(toolBarComposite, SWT.PUSH);
    GridData addButtonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    addButtonGridData.heightHint = BUTTON_HEIGHT_HINT;
    addButton.setLayoutData(addButtonGridData);
    addButton.setText(ADD);
    addButton.addListener(SWT.Selection, this::addRowItem);
    
    Label rightSpacer = new Label(toolBarComposite, SWT.HORIZONTAL);
    rightSpacer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    
    clearButton = new Button(toolBarComposite, SWT.PUSH);
    GridData clearButtonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    clearButtonGridData.heightHint = BUTTON_HEIGHT_HINT;
    clearButton.setLayoutData(clearButtonGridData);
    clearButton.setText(CLEAR);
    clearButton.addListener(SWT.Selection, this::clearRowItems);
    
    if (PlatformUI.isWorkbenchRunning()) {
      addButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
      clearButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_CLEAR));
    }
    
    // The content is set after all its children exist, so its first size includes the toolbar.
    scrolledComposite.setContent(tableComposite);
    
    // No rows exist yet, so Clear starts disabled.
    checkButtons();
  }
  
  /**
   * Takes an Event so it can serve directly as the Add listener; the event is never read, so a
   * null argument also works.
   */
  public void addRowItem(Event event) {
    TableRowItem row = new TableRowItem(tableComposite, this::onRowRemoveAction);
    row.setPlaceHolder(ROW_PLACEHOLDER);
    rows.add(row);
    resize();
    checkButtons();
  }
  
  /**
   * pack sizes the table to its content, and that same preferred size becomes the scroll minimum,
   * so scroll bars appear once the rows outgrow the visible area.
   */
  public void resize() {
    tableComposite.pack();
    scrolledComposite.setMinSize(tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    scrolledComposite.layout();
  }
  
  /**
   * Called by a row after it has disposed its own widgets, so only the list, layout and button
   * state are left to update here.
   */
  private void onRowRemoveAction(TableRowItem rowItem) {
    rows.remove(rowItem);
    resize();
    checkButtons();
  }
  
  /**
   * Answering anything but Yes changes nothing; on Yes every row's widgets are disposed before the
   * list is emptied.
   */
  private void clearRowItems(Event event) {
    if (isConfirmed()) {
      rows.forEach(TableRowItem::remove);
      rows.clear();
      resize();
      checkButtons();
    }
  }
  
  private boolean isConfirmed() {
    MessageBox messageBox = new MessageBox(scrolledComposite.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
    messageBox.setMessage(CONFIRMATION);
    
    // Blocks until the dialog closes; any result other than SWT.YES counts as a refusal.
    int result = messageBox.open();
    
    if (result == SWT.YES) {
      return true;
    }

    return false;
  }
  
  private void checkButtons() {
    clearButton.setEnabled(!rows.isEmpty());
  }
  
  /**
   * Blank rows are dropped: texts "a" and "" give a one-element array. Whitespace-only text is
   * kept, since only isEmpty is checked.
   */
  public String[] getRowTexts() {
    return rows.stream().map(TableRowItem::getText).filter(str -> !str.isEmpty()).toArray(String[]::new);
  }

  /**
   * Set on the scrolled container as a whole, not on single rows; createView must have run.
   */
  public void setToolTipText(String toolTipText) {
    scrolledComposite.setToolTipText(toolTipText);
  }
  
}
