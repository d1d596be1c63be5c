package com.epam.yplugin.impex.editor.highlight;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 *
 * Map of swt colors. On dispose color is destroyed.
 */
public class ColorCache {

    private Map colors = new HashMap<>(10);

    /**
     * Returns color from the cache. If color not exist in the cache, new color will be created.
     */
    public Color getColor(RGB rgb) {
        // Must run on the UI thread, because the color is created on Display.getCurrent(). Each
        // distinct RGB gets one Color, shared by every caller asking for it.
        return (Color) colors.computeIfAbsent(rgb, key -> new Color(Display.getCurrent(), rgb));
    }

    /**
     * Dispose the color cache.
     */
    public void dispose() {
        // Every cached Color is disposed, so no color from this cache may be used after this call.
        for (Color color : (Collection<Color>) colors.values()) {
            color.dispose();
        }
    }
}
