/*
 * Builds one editable table row as two sibling widgets placed directly in the parent's grid: a
 * bordered styled text field and a push button that removes the row. Pressing the button disposes
 * both widgets and then passes the row to the callback given at construction, so the owner can
 * drop it from its own list and lay out again. The text is read straight from the widget, not kept
 * separately.
 */
package com.epam.yplugin.solr.view.widgets.table;

import com.epam.yplugin.hint.HintPainter;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class TableRowItem {
  
  private static final int SPAN_COUNT = 1;
  /**
   * Label for the remove button, used only when no workbench is running, so the button still shows
   * something outside the IDE.
   */
  private static final String CROSS = "\u274C";
  private static final int REMOVE_BUTTON_HEIGHT_HINT = 23;
  private StyledText text;
  private Button removeButton;
  
  private Consumer<TableRowItem> removeRowParentAction;
  
  public TableRowItem(Composite parent, Consumer<TableRowItem> removeRowParentAction) {
    text = new StyledText(parent, SWT.BORDER);
    this.removeRowParentAction = removeRowParentAction;
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, SPAN_COUNT, 1));
    
    removeButton = new Button(parent, SWT.PUSH);
    GridData removeButtonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, SPAN_COUNT, 1);
    removeButtonGridData.heightHint = REMOVE_BUTTON_HEIGHT_HINT;
    removeButton.setLayoutData(removeButtonGridData);
    
    removeButton.addListener(SWT.Selection, this::removeHandler);
    
    if (PlatformUI.isWorkbenchRunning()) {
      removeButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
    } else {
      removeButton.setText(CROSS);
    }
    
  }
  
  public void setPlaceHolder(String placeholder) {
    new HintPainter(text, placeholder);
  }

  /**
   * Disposes both widgets without telling the owner; a caller that keeps its own list of rows must
   * also drop this row from it.
   */
  public void remove() {
    text.dispose();
    removeButton.dispose();
  }
  
  /**
   * Widgets are disposed before the owner is told, so the owner's re-layout already sees the row
   * gone.
   */
  private void removeHandler(Event event) {
    remove();
    removeRowParentAction.accept(this);
  }
  
  /**
   * Works only before remove(); reading a disposed SWT widget throws.
   */
  public String getText() {
    return text.getText();
  }
  
}
