/*
 * Text hover that shows a macro's value: it reports a zero-length region at the hovered offset and
 * asks MacroValueResolver for the value at that offset.
 */
package com.epam.yplugin.impex.editor.hover;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

public class MacroHover implements ITextHover {

    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        return new Region(offset, 0);
    }

    @Override
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {

        return MacroValueResolver.create(textViewer.getDocument(), textViewer).valueAt(hoverRegion.getOffset());
    }
}
