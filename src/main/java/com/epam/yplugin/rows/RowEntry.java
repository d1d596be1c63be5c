/*
 * Builds one row as two sibling widgets, a text field and a delete button, placed directly in the
 * given composite rather than in a wrapper. Clicking the button disposes both widgets and then
 * hands this row to the onDelete callback so the owner can drop it.
 */
package com.epam.yplugin.rows;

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

public class RowEntry {

  private static final int ROW_SPAN = 1;
  private static final String DELETE_ICON = "\u274C";
  private static final int BUTTON_HEIGHT = 23;

  private StyledText text;
  private Button deleteButton;
  private Consumer<RowEntry> onDelete;

  public RowEntry(Composite composite, Consumer<RowEntry> onDelete) {
    text = new StyledText(composite, SWT.BORDER);
    this.onDelete = onDelete;
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ROW_SPAN, 1));

    deleteButton = new Button(composite, SWT.PUSH);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, ROW_SPAN, 1);
    gd.heightHint = BUTTON_HEIGHT;
    deleteButton.setLayoutData(gd);
    deleteButton.addListener(SWT.Selection, this::onDeleteClicked);
    // Outside a running workbench there are no shared images to fetch, so a text glyph labels the
    // button instead.
    if (PlatformUI.isWorkbenchRunning()) {
      deleteButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
    } else {
      deleteButton.setText(DELETE_ICON);
    }
  }

  public void setPlaceholder(String placeholder) {
    // Each call attaches another painter to the same text field; the painter stays alive through
    // the listeners it registers.
    new HintPainter(text, placeholder);
  }

  public void dispose() {
    text.dispose();
    deleteButton.dispose();
  };

  private void onDeleteClicked(Event event) {
    // Both widgets are disposed before the callback runs, so a relayout done by the owner no
    // longer counts this row's controls.
    dispose();
    onDelete.accept(this);
  }

  public String getText() {
    return text.getText();
  }
}
