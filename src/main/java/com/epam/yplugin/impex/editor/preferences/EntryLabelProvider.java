package com.epam.yplugin.impex.editor.preferences;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * <code>LabelProvider</code> for {@link CodeAssistEntry codeassist entries}
 * shown in this preference page.
 * 
 */
final class EntryLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * The owning instance.
	 */
	final CodeAssistConfigurationBlock owner;

	/**
	 * Creates a new <code>EntryLabelProvider</code>.
	 * 
	 */
	EntryLabelProvider(final CodeAssistConfigurationBlock owner) {
		super();
		this.owner = owner;
	}

	/**
	 * @see ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Only column 0 has text. Any other index returns null.
		switch (columnIndex) {
			case 0: {
				final CodeAssistEntry entry = (CodeAssistEntry) element;
				return entry.getName();
			}
		}
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(Object)
	 */
	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	/**
	 * @see ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// No images are shown.
		return null;
	}
}
