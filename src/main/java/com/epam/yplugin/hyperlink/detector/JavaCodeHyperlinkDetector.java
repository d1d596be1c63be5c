/*
 * Treats the Java identifier under the cursor as a type name, looks it up in TypeSystemCache and
 * turns each file of that type into a TypeHyperlink over the word. An unknown type, or a type with
 * no files, shows a tooltip and returns null.
 */
package com.epam.yplugin.hyperlink.detector;

import static java.lang.String.format;
import static java.util.Objects.isNull;

import com.epam.yplugin.hyperlink.link.TypeHyperlink;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Type;

import java.util.function.Function;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class JavaCodeHyperlinkDetector extends EditorHyperlinkDetector {
    private static final SimpleLog LOG = new SimpleLog(JavaCodeHyperlinkDetector.class.getName());

    @Override
    protected IHyperlink[] getLinks() throws BadLocationException {
        final String typeName = getSelectedWord();

        // Any identifier is looked up, so a word that names no type, such as a local variable,
        // also triggers the tooltip.
        final Type type = TypeSystemCache.getInstance().getTypes().get(typeName);
        if (isNull(type)) {
            showTooltipOnCursorPosition(String.format(TYPE_NOT_FOUND_TOOLTIP_FORMAT, typeName));
            return null;
        }

        final IHyperlink[] links =
            mapResourcesToLinks(type.getResources(), getResourceToLinkMapper(type));

        if (links.length < 1) {
            showTooltipOnCursorPosition(String.format(TYPE_NOT_FOUND_TOOLTIP_FORMAT, typeName));
            LOG.debug(format("Detector- %s : Any link was not found", getClass().getSimpleName()));
            return null;
        } else {
            LOG.debug(format("Detector- %s : %d links was not found", getClass().getSimpleName(), links.length));
            return links;
        }
    }


    private Function<? super IFile, ? extends IHyperlink> getResourceToLinkMapper(final Type type)
            throws BadLocationException {
        // Read once here so every link shares the same cached region.
        final IRegion selectedWordRegion = getSelectedWordRegion();
        return resource -> new TypeHyperlink(selectedWordRegion, resource, type);
    }

}
