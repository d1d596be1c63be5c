/*
 * Turns a type name written as an XML attribute value into hyperlinks to the files that define
 * that type. The word under the cursor must be the value of a type, code or extends attribute in
 * one of the listed tags. This is checked first on the cursor's line and then on the whole tag
 * found by getTagRegion. The word is then looked up in the CacheManager map, and each IFile of the
 * found ItemGroup becomes a TypeHyperlink over the word's region.
 */
package com.epam.yplugin.hyperlink;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.hyperlink2.TypeHyperlink;

public class AttributeHyperlinkDetector extends BaseHyperlinkDetector {

    private static final SimpleLog LOG = new SimpleLog(AttributeHyperlinkDetector.class.getName());
    /**
     * Flags m, u, i and s make matching Unicode case-insensitive and let the dot cross line
     * breaks, so a tag spread over several lines still matches. Accepted forms include type="Foo"
     * in an attribute tag, code="Foo" in a relation tag and extends="Foo" in an itemtype tag.
     */
    private static final String ITEM_ATTRIBUTE_PATTERN =
        "(?muis).*<(((sourceElement|targetElement|attribute)[^>]*type)|((relation|itemtype)[^>]*code)|(itemtype[^>]*extends))=\"%s\"[^>]*>.*";

    @Override
    protected IHyperlink[] findHyperlinks() throws BadLocationException {
        String line = getLineText();
        String typeName = getWordText();
        String pattern = String.format(ITEM_ATTRIBUTE_PATTERN, typeName);
        // getTagRegion runs only when the single line fails to match, which covers tags whose
        // attributes continue on other lines.
        if (!line.matches(pattern) && !getRegionText(getTagRegion()).matches(pattern)) {
            return null;
        }

        ItemGroup itemGroup = (ItemGroup) CacheManager.getInstance().getMap().get(typeName);

        if (Objects.isNull(itemGroup)) {
            showTooltip(String.format(TYPE_NOT_FOUND_MESSAGE, typeName));
            return null;
        }

        Function mappingFunction = createTypeLinkFunction(itemGroup);
        IHyperlink[] links = toHyperlinks(itemGroup.getResources(), mappingFunction);
        if (links.length < 1) {
            showTooltip(String.format(TYPE_NOT_FOUND_MESSAGE, typeName));
            LOG.debug(String.format("Detector- %s : Any link was not found", getClass().getSimpleName()));
            return null;
        }
        LOG.debug(String.format("Detector- %s : %d links was not found", getClass().getSimpleName(), links.length));
        return links;
    }

    private Function createTypeLinkFunction(ItemGroup itemGroup) throws BadLocationException {
        IRegion wordRegion = getWordRegion();
        // The word region is read once here, so every link created later shares the same
        // highlighted span.
        return (Function<IFile, IHyperlink>) iFile -> new TypeHyperlink(wordRegion, iFile, itemGroup);
    }

    private IRegion getTagRegion() throws BadLocationException {
        IRegion lineBeforeTagRegion =
            findLineContaining(offset, "<",
                (BiFunction<Integer, Integer, Integer>) (offset, length) -> offset - length);
        String lineBeforeTag =
            document.get(lineBeforeTagRegion.getOffset(), lineBeforeTagRegion.getLength());
        // The last '<' at or before the cursor's column is taken. On a line above the cursor, that
        // column lies past the line end, so lastIndexOf searches the whole line.
        int openIndex = lineBeforeTag.lastIndexOf('<', offset - lineBeforeTagRegion.getOffset());
        if (openIndex < 0) {
            // The line holds '<' only after the offset, so the tag opens on an earlier line.
            lineBeforeTagRegion = findLineContaining(lineBeforeTagRegion.getOffset() - 1, "<",
                (BiFunction<Integer, Integer, Integer>) (offset, length) -> offset - length);
            lineBeforeTag = document.get(lineBeforeTagRegion.getOffset(), lineBeforeTagRegion.getLength());
            openIndex = lineBeforeTag.lastIndexOf('<');
        }
        int tagOpenIndex = lineBeforeTagRegion.getOffset() + openIndex;

        // Example: the line '<attribute qualifier="a"' is followed by ' type="Foo"/>', and the
        // cursor is on Foo. The second line has no '<', so the start comes from the first line,
        // while the last '>' of the second line, plus one, gives the end.
        IRegion lineAfterTagRegion = findLineContaining(offset, ">",
                (BiFunction<Integer, Integer, Integer>) (offset, length) -> offset + length);
        String lineAfterTag = document.get(lineAfterTagRegion.getOffset(), lineAfterTagRegion.getLength());
        int tagCloseIndex = lineAfterTagRegion.getOffset() + lineAfterTag.lastIndexOf('>') + 1;

        return new Region(tagOpenIndex, tagCloseIndex - tagOpenIndex);
    }

    /**
     * Includes the starting line, then moves one line at a time in the direction
     * offsetFunction gives. If it runs past the document edge, getLineInformation throws
     * BadLocationException.
     */
    private IRegion findLineContaining(int offset, String symbol, BiFunction offsetFunction)
            throws BadLocationException {
        IRegion result;
        int lineNumber = document.getLineOfOffset(offset);
        String lineText;
        do {
            result = document.getLineInformation(lineNumber);
            lineText = document.get(result.getOffset(), result.getLength());
            // The raw BiFunction returns Object, hence the cast. The step runs before the loop
            // test, so the returned region is the line just read, not the next one.
            lineNumber = (Integer) offsetFunction.apply(lineNumber, 1);
        } while (!lineText.contains(symbol));

        return result;
    }
}
