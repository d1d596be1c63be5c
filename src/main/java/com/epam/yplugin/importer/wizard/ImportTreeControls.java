/*
 * Groups the checkbox tree viewer and its three buttons built by
 * ImportWidgetFactory.createImportTreeSection, so all four come back as a single value.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Button;

class ImportTreeControls {
  
  /**
   * Set once in the constructor; the class has no setters.
   */
  private CheckboxTreeViewer viewer;
  private Button selectAllButton;
  private Button deselectAllButton;
  private Button refreshButton;
  
  public ImportTreeControls(CheckboxTreeViewer viewer, Button selectAllButton, Button deselectAllButton,
      Button refreshButton) {
    this.viewer = viewer;
    this.selectAllButton = selectAllButton;
    this.deselectAllButton = deselectAllButton;
    this.refreshButton = refreshButton;
  }
  
  public CheckboxTreeViewer getViewer() {
    return viewer;
  }
  
  public Button getSelectAllButton() {
    return selectAllButton;
  }
  
  public Button getDeselectAllButton() {
    return deselectAllButton;
  }
  
  public Button getRefreshButton() {
    return refreshButton;
  }
}
