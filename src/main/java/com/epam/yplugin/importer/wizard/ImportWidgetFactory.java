/*
 * Builds two SWT sections on a parent composite and returns their widgets in holder objects,
 * attaching no listeners. The source section is a radio button followed by a row holding a path
 * combo and a Browse button. The tree section is a hint label followed by a two-column row: a
 * checkbox tree on the left and a stacked column of Select all, Deselect all and Refresh buttons
 * on the right.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ImportWidgetFactory {
  private static final String REFRESH_LABEL = "Refresh";
  private static final String DESELECT_ALL_LABEL = "Deselect all";
  private static final String SELECT_ALL_LABEL = "Select all";
  private static final String IMPORT_HINT_LABEL = "Next projects will be imported";
  private static final String BROWSE_LABEL = "Browse...";
  
  public SourceControls createSourceControls(Composite parent) {
    // Made directly on parent as a sibling of the row, with no text set here; the parent's layout
    // decides where it sits.
    Button checkButton = new Button(parent, SWT.RADIO);
    Composite composite = createSourceRow(parent);
    Combo combo = createPathCombo(composite);
    // Created after the combo so it lands in the row's second column.
    Button browseButton = createBrowseButton(composite);
    return new SourceControls(checkButton, combo, browseButton);
  }
  
  public ImportTreeControls createImportTreeSection(Composite parent) {
    new Label(parent, SWT.NONE).setText(IMPORT_HINT_LABEL);
    Composite treeRow = createTreeRow(parent);
    CheckboxTreeViewer treeViewer = createTreeViewer(treeRow);
    // Created after the tree viewer, so the buttons take the row's second column.
    Composite buttonsRow = createButtonRow(treeRow);
    Button selectAllButton = createButton(buttonsRow, SELECT_ALL_LABEL);
    Button deselectAllButton = createButton(buttonsRow, DESELECT_ALL_LABEL);
    Button refreshButton = createButton(buttonsRow, REFRESH_LABEL);
    return new ImportTreeControls(treeViewer, selectAllButton, deselectAllButton, refreshButton);
  }
  
  /**
   * Two columns of unequal width and no side margin; the row stretches horizontally only.
   */
  private Composite createSourceRow(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.makeColumnsEqualWidth = false;
    layout.marginWidth = 0;
    container.setLayout(layout);
    container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    return container;
  }
  
  private Combo createPathCombo(Composite parent) {
    Combo combo = new Combo(parent, SWT.BORDER);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    // Preferred width is 25 average characters in the combo's font; FILL_HORIZONTAL lets it grow
    // past that.
    gridData.widthHint = new PixelConverter(combo).convertWidthInCharsToPixels(25);
    combo.setLayoutData(gridData);
    return combo;
  }
  
  private Button createBrowseButton(Composite parent) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(BROWSE_LABEL);
    return button;
  }
  
  private Composite createTreeRow(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 0;
    layout.makeColumnsEqualWidth = false;
    container.setLayout(layout);
    // FILL_BOTH lets the tree row take spare width and height in the parent.
    GridData gridData = new GridData(GridData.FILL_BOTH);
    container.setLayoutData(gridData);
    return container;
  }
  
  private Composite createButtonRow(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    // Default single column, so the buttons stack vertically.
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    container.setLayout(layout);
    // Keeps the button column at the top beside the tree instead of centred.
    GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    container.setLayoutData(gridData);
    return container;
  }
  
  private Button createButton(Composite parent, String label) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(label);
    // Gives the button the dialog font so its size matches the surrounding dialog.
    Dialog.applyDialogFont(button);
    return button;
  }
  
  private CheckboxTreeViewer createTreeViewer(Composite parent) {
    CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(parent, SWT.BORDER);
    // The tree grabs all spare space in both directions; the hints give it a preferred size of 25
    // characters by 10 lines.
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.widthHint = new PixelConverter(treeViewer.getControl()).convertWidthInCharsToPixels(25);
    gridData.heightHint = new PixelConverter(treeViewer.getControl()).convertHeightInCharsToPixels(10);
    treeViewer.getControl().setLayoutData(gridData);
    return treeViewer;
  }
}
