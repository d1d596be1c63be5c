/*
 * Field editor page with one color editor per impex highlighting category, stored in the plugin
 * preference store. Each key must match the one ImpexScanner passes to createAttribute. The
 * scanner reads colors only in its constructor, so a scanner built earlier keeps its old colors.
 */
package com.epam.yplugin.impex.editor.preferences;

import com.epam.yplugin.Activator;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 *
 * Impex editor color settings preference page.
 */
public class ColorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
		// Field editors load and store their values through this store, so it is set in init,
		// before the editors are created.
		super.setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Impex editor preferences");
	}

	@Override
	protected void createFieldEditors() {

		Composite parent = getFieldEditorParent();
		
		// IMPEX_TEXT_COLORE is also the scanner's default token color for text that no rule
		// matches.
		ColorFieldEditor color = new ColorFieldEditor("IMPEX_TEXT_COLORE", "Main Text Content  :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_COMMAND_COLORE", "Hader command  :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_ATOMIC", "Atomic values  :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_HEADER_TYPE", "Header Type  :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_MODIFIER", "Modifier  :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_VARIABLE", "Variable :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_COMMENTS", "Comments :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_TRANSLATOR", "Translators :", parent);
		addField(color);
		
		color = new ColorFieldEditor("IMPEX_LINK", "Links :", parent);
		addField(color);
	}
	
	
}
