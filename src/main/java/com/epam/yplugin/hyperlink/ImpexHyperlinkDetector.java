/*
 * Links names in ImpEx header lines that begin with INSERT, UPDATE or REMOVE. If no ';' precedes
 * the word under the cursor, the word is taken as the type name and links go to the type's
 * resources. Otherwise the type name is the token before the first ';', and the word is an
 * attribute name linked to the resources of the item with that name. Both lookups go through the
 * CacheManager map, and each IFile becomes an AttributeHyperlink carrying the item group and the
 * attribute name.
 */
package com.epam.yplugin.hyperlink;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.model.ProjectItem;
import com.epam.yplugin.hyperlink2.AttributeHyperlink;

public class ImpexHyperlinkDetector extends BaseHyperlinkDetector {

    private static final SimpleLog LOG = new SimpleLog(ImpexHyperlinkDetector.class.getName());
    /**
     * find tries each start index, and \S*? cannot cross a space, so the group is the run of
     * non-space text just before the first ';'. Example: "INSERT_UPDATE Product ;code" gives
     * "Product".
     */
    private static final String FIRST_TOKEN_PATTERN = "(\\S*?)\\s*;";
    /**
     * Matched case-sensitively and only as a prefix, so INSERT_UPDATE also counts as INSERT.
     */
    private static final String STATEMENT_PATTERN = "^\\s*(INSERT|UPDATE|REMOVE).*$";
    private static final String SEPARATOR = ";";

    @Override
    protected IHyperlink[] findHyperlinks() throws BadLocationException {
        String lineText = getLineText();

        if (isNotStatement(lineText)) {
            return null;
        }

        boolean firstToken = hasNoSeparatorBefore(lineText, getWordOffsetInLine());
        String typeName;
        // Stays null for a type link, so AttributeHyperlink then receives a null attribute name.
        String itemName = null;

        if (firstToken) {
            typeName = getWordText();
        } else {
            typeName = extractFirstToken(lineText);
            itemName = getWordText();
        }

        ItemGroup itemGroup = (ItemGroup) CacheManager.getInstance().getMap().get(typeName);

        if (Objects.isNull(itemGroup)) {
            showTooltip(String.format(TYPE_NOT_FOUND_MESSAGE, typeName));
            return null;
        }

        Function mappingFunction = createLinkFunction(itemGroup, itemName);
        Collection items = selectLinks(itemGroup, itemName, firstToken);
        IHyperlink[] links = toHyperlinks(items, mappingFunction);

        if (links.length < 1) {
            showTooltip(String.format(TYPE_NOT_FOUND_MESSAGE, typeName));
            LOG.debug(String.format("Detector- %s : Any link was not found", getClass().getSimpleName()));
            return null;
        }

        LOG.debug(String.format("Detector- %s : %d links was not found", getClass().getSimpleName(), links.length));

        return links;
    }

    private Function createLinkFunction(ItemGroup itemGroup, String itemName) throws BadLocationException {
        IRegion wordRegion = getWordRegion();
        return (Function<IFile, IHyperlink>) iFile -> new AttributeHyperlink(wordRegion, iFile, itemGroup, itemName);
    }

    private Collection selectLinks(ItemGroup itemGroup, String itemName, boolean firstToken) {
        if (Objects.isNull(itemGroup)) {
            return Collections.emptyList();
        }
        if (firstToken) {
            return itemGroup.getResources();
        } else {
            for (ProjectItem item : itemGroup.getItems()) {
                // The first item whose name equals the word exactly wins. If no item has that
                // name, or the item has no resources, there are no links and the not-found tooltip
                // is shown.
                if (item.getName().equals(itemName)) {
                    Set resources = item.getResources();
                    return Objects.nonNull(resources) ? resources : Collections.emptyList();
                }
            }
        }
        return Collections.emptyList();
    }

    private String extractFirstToken(String lineText) {
        Pattern pattern = Pattern.compile(FIRST_TOKEN_PATTERN);
        Matcher matcher = pattern.matcher(lineText);
        String token = "";
        if (matcher.find()) {
            token = matcher.group(1);
        }
        return token;
    }

    private boolean isNotStatement(String lineText) {
        return !lineText.matches(STATEMENT_PATTERN);
    }

    private boolean hasNoSeparatorBefore(String lineText, int length) {
        // The word offset is clamped to the line length so substring cannot go out of range.
        length = length < lineText.length() ? length : lineText.length();
        String substring = lineText.substring(0, length);
        return !substring.contains(SEPARATOR);
    }
}
