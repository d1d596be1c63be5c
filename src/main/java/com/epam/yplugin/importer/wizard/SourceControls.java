/*
 * Groups the radio button, path combo and Browse button built by
 * ImportWidgetFactory.createSourceControls.
 */
package com.epam.yplugin.importer.wizard;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;

class SourceControls {
  
  /**
   * Created with SWT.RADIO by the factory.
   */
  private Button checkButton;
  private Combo combo;
  private Button browseButton;
  
  public SourceControls(Button checkButton, Combo combo, Button browseButton) {
    this.checkButton = checkButton;
    this.combo = combo;
    this.browseButton = browseButton;
  }
  
  public Button getCheckButton() {
    return checkButton;
  }
  
  public Button getBrowseButton() {
    return browseButton;
  }
  
  public Combo getCombo() {
    return combo;
  }
}
