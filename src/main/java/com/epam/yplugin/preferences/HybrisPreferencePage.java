package com.epam.yplugin.preferences;

import com.epam.yplugin.Activator;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>,
 * we can use the field support built into JFace that allows us to create a
 * page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class HybrisPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public HybrisPreferencePage() {
		// FLAT lays out the field editors in a single grid on one parent composite.
		super(FLAT);
		// The page reads and writes the plug-in's own store, the same store whose hAC keys the
		// change listener watches.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("SAP Commerce Cloud Server Endpoint");
	}
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	
	@Override
	protected void createFieldEditors() {
		Composite composite = getFieldEditorParent();
		// The label is created before the field editors, so it is shown above them.
		createWarningLabel(composite);
		addField(new StringFieldEditor("hacHostnamePreference", "hAC Hostname", composite));
		addField(new StringFieldEditor("hacUsernamePreference", "Username", composite));
		addField(new StringFieldEditor("hacPasswordPreference", "Password", composite));
		// No default is registered for this key, so it reads as false until the user sets it.
		addField(new BooleanFieldEditor("classpathPreference", "Enable rewriting classpath", composite));
	}

	/**
	 * The store is already assigned in the constructor, so nothing is needed here.
	 */
	public void init(IWorkbench workbench) {
	}
	
	/**
	 * Both labels receive the warning image. The second label also gets the protocol hint as its
	 * text.
	 */
	private void createWarningLabel(Composite parent) {
		Label imageLabel = new Label(parent, SWT.NONE);
		Image labelImage = getWarningImage();
		imageLabel.setImage(labelImage);
		imageLabel.addDisposeListener(e -> labelImage.dispose());
		Label descriptionLabel = new Label(parent, SWT.NONE);
		Image descriptionImage = getWarningImage();
		descriptionLabel.setImage(descriptionImage);
		descriptionLabel.addDisposeListener(e -> descriptionImage.dispose());
		String warningMessage = "For hybris v5.x use http. For v6.x - https.";
		descriptionLabel.setText(warningMessage);
	}
	
	/**
	 * Each call creates a new SWT Image. Images hold operating-system resources and must be
	 * disposed by whoever owns them.
	 */
	private Image getWarningImage() {
		String iconPath = "icons/warning.png";
		Bundle bundle = Platform.getBundle("com.epam.yplugin");
		URL url = FileLocator.find(bundle, new Path(iconPath), null);
		ImageDescriptor image = ImageDescriptor.createFromURL(url);
		return image.createImage();
	}
	
}
