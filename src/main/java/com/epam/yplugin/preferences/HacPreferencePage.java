/*
 * Builds the preference page where the console hostname, username, password and the classpath
 * rewriting switch are edited. The constructor binds the page to the plugin's preference store, so
 * values saved here land under the same keys that PreferenceInitializer gives defaults and
 * HacPreferenceListener watches. createFieldEditors puts two warning labels above the editors;
 * each label gets its own image loaded from the plugin bundle, and both images are freed together
 * when the first label is disposed.
 */
package com.epam.yplugin.preferences;

import com.epam.yplugin.Activator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The preference page class is responsible for initialization of
 * hAC preference keys components (consists of text fields).
 *
 */
public class HacPreferencePage
    extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

  /**
   * Default constructor.
   */
  public HacPreferencePage() {
    // GRID lays each editor's label and control out in columns.
    super(GRID);
    setPreferenceStore(Activator.getDefault().getPreferenceStore());
    setDescription("SAP Commerce Cloud Server Endpoint");
  }

  /**
   * Creates the field editors. Place field editors here.
   */
  protected void createFieldEditors() {
    Composite parent = getFieldEditorParent();

    addHintLabels(parent);
    addField(new StringFieldEditor("hacHostnamePreference",
        "hAC Hostname", parent));
    addField(new StringFieldEditor("hacUsernamePreference",
        "Username", parent));
    addField(new StringFieldEditor("hacPasswordPreference",
        "Password", parent));
    addField(new BooleanFieldEditor("classpathPreference",
        "Enable rewriting classpath", parent));
  }

  /**
   * Nothing to set up here, since the store is already bound in the constructor.
   */
  @Override
  public void init(IWorkbench workbench) {
  }

  private void addHintLabels(Composite parent) {
    Label label = new Label(parent, SWT.NONE);
    final Image labelImage = createWarningImage();
    label.setImage(labelImage);
    Label hint = new Label(parent, SWT.NONE);
    final Image hintImage = createWarningImage();
    hint.setImage(hintImage);
    // SWT images hold native resources that widgets do not free, so they are disposed by hand;
    // hooking both on the first label ties their lifetime to the page's controls.
    label.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        labelImage.dispose();
        hintImage.dispose();
      }
    });
    hint.setText("For hybris v5.x use http. For v6.x - https.");
  }

  /**
   * Each call loads icons/warning.png from the bundle into a new Image, so the caller owns it and
   * must dispose it.
   */
  private Image createWarningImage() {
    ImageDescriptor ico = ImageDescriptor.createFromURL(FileLocator
        .find(Platform.getBundle("com.epam.yplugin"),
            new Path("icons/warning.png"), null));
    return ico.createImage();
  }
}
