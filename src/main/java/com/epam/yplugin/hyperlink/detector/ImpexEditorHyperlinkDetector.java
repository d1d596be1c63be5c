/*
 * Resolves hyperlinks in ImpEx header lines, the ones that start with INSERT, UPDATE or REMOVE. A
 * word before the first ';' is taken as the type name, and a later word as an attribute of the
 * type named before that ';'. The type is looked up in TypeSystemCache, and the files of the type,
 * or of the matching attribute, become TypeAttributeHyperlinks over the selected word. An unknown
 * type, or a lookup that yields no links, shows a tooltip and returns null.
 */
package com.epam.yplugin.hyperlink.detector;

import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import com.epam.yplugin.hyperlink.link.TypeAttributeHyperlink;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class ImpexEditorHyperlinkDetector extends EditorHyperlinkDetector {
    private static final SimpleLog LOG = new SimpleLog(ImpexEditorHyperlinkDetector.class.getName());
    private static final String TYPE_NAME_BEFORE_SEPARATOR_PATTERN = "(\\S*?)(\\[.*?\\])?\\s*;";
    /**
     * The pattern must match the whole line and is case-sensitive, with leading whitespace
     * allowed. "INSERT_UPDATE Product;code" matches through the trailing .*, but a lowercase
     * "insert" header does not.
     */
    private static final String HEADER_LINE_FULL_REGEXP = "^\\s*(INSERT|UPDATE|REMOVE).*$";
    private static final String DELIMITER = ";";

    @Override
    protected IHyperlink[] getLinks() throws BadLocationException {
        final String selectedLine = getSelectedLine();
        // Lines other than headers return null without a tooltip, so clicks in data rows stay
        // silent.
        if (isNotHeaderSelected(selectedLine)) {
            return null;
        }
        final int selectedOffsetInLine = getSelectedOffsetInLine();
        // Uses the word's start column, not the raw cursor column, so a cursor anywhere inside a
        // word gives the same result.
        final boolean isTypeSelected = isTypeSelected(selectedLine, selectedOffsetInLine);

        final String typeName;
        final String attributeName;

        if (isTypeSelected) {
            typeName = getSelectedWord();
            attributeName = null;
        } else {
            // For "INSERT Product;code;name" with the cursor on "name", the type is "Product" and
            // the attribute is "name".
            typeName = getTypeName(selectedLine);
            attributeName = getSelectedWord();
        }

        // The lookup uses the exact name, so the selected word must equal the cache map's key as
        // written.
        final Type type = TypeSystemCache.getInstance().getTypes().get(typeName);
        if (isNull(type)) {
            showTooltipOnCursorPosition(format(TYPE_NOT_FOUND_TOOLTIP_FORMAT, typeName));
            return null;
        }

        final Collection<IResource> resources = getResourcesForLinks(type, attributeName, isTypeSelected);
        final IHyperlink[] links =
            mapResourcesToLinks(resources, getResourceToLinkMapper(type, attributeName));

        if (links.length < 1) {
            showTooltipOnCursorPosition(format(TYPE_NOT_FOUND_TOOLTIP_FORMAT, typeName));
            LOG.debug(format("Detector- %s : Any link was not found", getClass().getSimpleName()));
            return null;
        } else {
            LOG.debug(format("Detector- %s : %d links was not found", getClass().getSimpleName(), links.length));
            return links;
        }

    }

    private Function<? super IFile, ? extends IHyperlink> getResourceToLinkMapper(final Type type,
            final String attributeName) throws BadLocationException {
        final IRegion region = getSelectedWordRegion();
        return resource -> new TypeAttributeHyperlink(region, resource, type, attributeName);
    }

    private Collection<IResource> getResourcesForLinks(final Type type, final String attributeName,
            final boolean isTypeSelected) {
        if (isNull(type)) {
            return Collections.emptyList();
        }

        if (isTypeSelected) {
            return type.getResources();
        }

        // The first attribute whose id equals the name, compared case-sensitively, supplies the
        // resources. A null resource set, or no such attribute, yields an empty list and then the
        // tooltip path.
        for (final Attribute attr : type.getAttributes()) {
            if (attr.getId().equals(attributeName)) {
                final Set<IResource> resources = attr.getResources();
                return nonNull(resources) ? resources : Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }

    private String getTypeName(final String header) {
        // The lazy group takes the non-space run right before the first ';', without its [modifiers].
        // For example, "INSERT Product[batchmode=true] ; code" gives "Product", and a line with no
        // ';' gives "".
        final Pattern pattern = Pattern.compile(TYPE_NAME_BEFORE_SEPARATOR_PATTERN);
        final Matcher matcher = pattern.matcher(header);
        String typeName = "";
        if (matcher.find()) {
            typeName = matcher.group(1);
        }
        return typeName;
    }

    private boolean isNotHeaderSelected(final String selectedLine) {
        return !selectedLine.matches(HEADER_LINE_FULL_REGEXP);
    }

    // The type name precedes the first delimiter of a header line
    private boolean isTypeSelected(final String selectedLine, final int offSet) {
        // The offset is clamped to the line length. For "INSERT Product;code", a word starting at
        // 7 sees "INSERT " and counts as the type, while one at 15 sees "INSERT Product;" and
        // counts as an attribute.
        return !selectedLine.substring(0, offSet < selectedLine.length() ? offSet : selectedLine.length())
            .contains(DELIMITER);
    }

}
