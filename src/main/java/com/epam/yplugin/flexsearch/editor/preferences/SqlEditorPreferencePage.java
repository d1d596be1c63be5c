/*
 * Preference page for five Flexible Search editor colors, kept in the plugin activator's
 * preference store, which init sets before the field editors load or store values. Each
 * ColorFieldEditor binds one preference key to a color chooser on the page's field-editor parent.
 */
package com.epam.yplugin.flexsearch.editor.preferences;

import com.epam.yplugin.Activator;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SqlEditorPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    public void init(IWorkbench workbench) {
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Flexible Search editor preferences");

    }

    @Override
    protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();
        // The first argument of each editor is the preference key its color is saved under; no
        // defaults are set here.
        addField(new ColorFieldEditor("FLEX_SEARCH_TYPE_COLOR", "Item types  :", parent));
        addField(new ColorFieldEditor("FLEX_SEARCH_ATTRIBUTE_COLOR", "Item attributes :", parent));
        addField(new ColorFieldEditor("FLEX_SEARCH_COMMAND_COLOR", "Keywords  :", parent));
        addField(new ColorFieldEditor("FLEX_SEARCH_TEXT_COLOR", "Main text :", parent));
        addField(new ColorFieldEditor("FLEX_SEARCH_STRING_COLOR", "String  :", parent));
    }

}
