/*
 * Links any word under the cursor to the files of the cached item group of the same name, without
 * checking the surrounding text. The word is looked up in the CacheManager map, and each IFile in
 * the group's resources becomes a TypeHyperlink over the word's region. A missing group or an
 * empty result shows the not-found tooltip and returns null.
 */
package com.epam.yplugin.hyperlink;

import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.hyperlink2.TypeHyperlink;

public class TypeHyperlinkDetector extends BaseHyperlinkDetector {

    private static final SimpleLog LOG = new SimpleLog(TypeHyperlinkDetector.class.getName());

    @Override
    protected IHyperlink[] findHyperlinks() throws BadLocationException {
        String typeName = getWordText();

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
        } else {
            LOG.debug(String.format("Detector- %s : %d links was not found", getClass().getSimpleName(), links.length));
        }

        return links;
    }

    private Function createTypeLinkFunction(ItemGroup itemGroup) throws BadLocationException {
        IRegion wordRegion = getWordRegion();
        // The word region is captured once, so all links share the span computed in this
        // detection.
        return (Function<IFile, IHyperlink>) iFile -> new TypeHyperlink(wordRegion, iFile, itemGroup);
    }
}
