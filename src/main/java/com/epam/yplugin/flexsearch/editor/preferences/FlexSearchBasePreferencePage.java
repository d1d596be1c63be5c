/*
 * Preference page where the user picks the five colors the Flexible Search editor uses for item
 * types, attributes, keywords, main text and strings. Each ColorFieldEditor reads and writes its
 * key in the plugin preference store set in init, and FieldEditorPreferencePage loads and stores
 * them together.
 */
package com.epam.yplugin.flexsearch.editor.preferences;

import com.epam.yplugin.Activator;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The flexsearch editor preference page.
 */
public class FlexSearchBasePreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

	/**
	 * Initialize.
	 */
	public void init(final IWorkbench workbench) {
		// The workbench calls init before building the page, so the field editors created later
		// find this store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Flexible Search editor preferences");
	}

    @Override
    protected void createFieldEditors() {
        final Composite fieldEditorParent = getFieldEditorParent();
        this.addField(new ColorFieldEditor("FLEX_SEARCH_TYPE_COLOR",
                "Item types  :", fieldEditorParent));
        this.addField(new ColorFieldEditor("FLEX_SEARCH_ATTRIBUTE_COLOR",
                "Item attributes :", fieldEditorParent));
        this.addField(new ColorFieldEditor("FLEX_SEARCH_COMMAND_COLOR",
                "Keywords  :", fieldEditorParent));
        this.addField(new ColorFieldEditor("FLEX_SEARCH_TEXT_COLOR",
                "Main text :", fieldEditorParent));
        this.addField(new ColorFieldEditor("FLEX_SEARCH_STRING_COLOR",
                "String  :", fieldEditorParent));
    }

}
