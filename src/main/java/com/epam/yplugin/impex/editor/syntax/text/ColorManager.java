/*
 * Caches one SWT Color per RGB, created on the current thread's display on first request so later
 * lookups share it, and dispose releases every cached color.
 */
package com.epam.yplugin.impex.editor.syntax.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorManager {

	private Map<RGB, Color> fColorTable = new HashMap<>(10);

	public Color getColor(final RGB rgb) {
		return fColorTable.computeIfAbsent(rgb,
				k -> new Color(Display.getCurrent(), rgb));
	}

	public void dispose() {
		for (final Color color : fColorTable.values()) {
			color.dispose();
		}
	}
}
