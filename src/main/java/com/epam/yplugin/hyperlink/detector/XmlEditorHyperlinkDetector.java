package com.epam.yplugin.hyperlink.detector;

import static java.lang.String.format;
import static java.util.Objects.isNull;

import com.epam.yplugin.hyperlink.link.TypeHyperlink;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Type;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * Links type names used as the type of sourceElement, targetElement or attribute tags, the code of
 * relation or itemtype tags, or the extends of itemtype tags.
 */
public class XmlEditorHyperlinkDetector extends EditorHyperlinkDetector {
    private static final SimpleLog LOG = new SimpleLog(XmlEditorHyperlinkDetector.class.getName());
    /**
     * The flags give multiline, Unicode case, case-insensitive and dot-matches-newline, so a tag
     * spread over several lines of the fetched text still matches. The quoted attribute value must
     * equal the selected word.
     */
    private static final String TYPE_MATCHING_REGEX_FORMAT =
        "(?muis).*<(((sourceElement|targetElement|attribute)[^>]*type)|((relation|itemtype)[^>]*code)|(itemtype[^>]*extends))=\"%s\"[^>]*>.*";

    @Override
    protected IHyperlink[] getLinks() throws BadLocationException {
        String selectedArea = getSelectedLine();
        final String typeName = getSelectedWord();

        String patternStr = String.format(TYPE_MATCHING_REGEX_FORMAT, typeName);
        // Tries the cursor's line first. Only when that fails is the whole tag, possibly spanning
        // lines, fetched and tested.
        if (!selectedArea.matches(patternStr)) {
            final IRegion tagRegion = getTagRegion();
            // No tag holds the offset when no '<' comes before it or no '>' after it.
            if (isNull(tagRegion)) {
                return null;
            }
            selectedArea = getSelected(tagRegion);
            if (!selectedArea.matches(patternStr)) {
                return null;
            }
        }

        final Type type = TypeSystemCache.getInstance().getTypes().get(typeName);
        if (isNull(type)) {
            showTooltipOnCursorPosition(format(TYPE_NOT_FOUND_TOOLTIP_FORMAT, typeName));
            return null;
        }

        final IHyperlink[] links =
            mapResourcesToLinks(type.getResources(), getResourceToLinkMapper(type));

        if (links.length < 1) {
            showTooltipOnCursorPosition(format(TYPE_NOT_FOUND_TOOLTIP_FORMAT, typeName));
            LOG.debug(format("Detector- %s : Any link was not found", getClass().getSimpleName()));
            return null;
        } else {
            LOG.debug(format("Detector- %s : %d links was not found", getClass().getSimpleName(), links.length));
            return links;
        }

    }

    private Function<? super IFile, ? extends IHyperlink> getResourceToLinkMapper(final Type type)
            throws BadLocationException {
        final IRegion selectedWordRegion = getSelectedWordRegion();
        return resource -> new TypeHyperlink(selectedWordRegion, resource, type);
    }

    // Region of a tag that may span several lines: from the last '<' before to the last '>' after the offset
    private IRegion getTagRegion() throws BadLocationException {
        IRegion area =
            findSymbolBoundRegion(selectedOffset, String.valueOf('<'), (pos, len) -> pos.intValue() - len.intValue());
        if (isNull(area)) {
            return null;
        }
        String line = document.get(area.getOffset(), area.getLength());
        // The last '<' at or before the offset; for example, a start line at offset 40 with that '<'
        // at index 3 gives 43.
        int startIndex = line.lastIndexOf('<', selectedOffset - area.getOffset());
        if (startIndex < 0) {
            // The line holds '<' only after the offset, so the tag opens on an earlier line.
            if (area.getOffset() == 0) {
                return null;
            }
            area = findSymbolBoundRegion(area.getOffset() - 1, String.valueOf('<'),
                (pos, len) -> pos.intValue() - len.intValue());
            if (isNull(area)) {
                return null;
            }
            line = document.get(area.getOffset(), area.getLength());
            startIndex = line.lastIndexOf('<');
        }
        int startOfStatement = area.getOffset() + startIndex;
        area = findSymbolBoundRegion(selectedOffset, String.valueOf('>'),
            (pos, len) -> pos.intValue() + len.intValue());
        if (isNull(area)) {
            return null;
        }
        line = document.get(area.getOffset(), area.getLength());
        // Adding 1 keeps the closing '>' inside the region.
        int endOfStatement = area.getOffset() + line.lastIndexOf('>') + 1;
        return new Region(startOfStatement, endOfStatement - startOfStatement);
    }

    /**
     * Checks the line of initalPosition first, then moves one line at a time by
     * indexChanger(line, 1) until a line contains boundSymbol. It returns that line's region, which
     * excludes the line delimiter, or null when no line up to the document's end holds it.
     */
    private IRegion findSymbolBoundRegion(final int initalPosition, final String boundSymbol,
            final BiFunction<Integer, Integer, Integer> indexChanger) throws BadLocationException {
        int currentLine = document.getLineOfOffset(initalPosition);
        IRegion lineInfo;
        String line;
        do {
            if (currentLine < 0 || currentLine >= document.getNumberOfLines()) {
                return null;
            }
            lineInfo = document.getLineInformation(currentLine);
            line = document.get(lineInfo.getOffset(), lineInfo.getLength());
            currentLine = indexChanger.apply(currentLine, 1);
        } while (!line.contains(boundSymbol));
        return lineInfo;
    }
}
