/*
 * Finds the value of the macro under a document offset. valueAt gets the known macro names from
 * ImpexEditorUtil for the offset's context and maps each name to the text after '=' on its
 * definition lines, expanding references to values already in the map. It then reads the name at
 * the context's start position and looks it up, returning an empty string unless the scope is
 * MACROS or that name is known.
 */
package com.epam.yplugin.impex.editor.hover;

import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext;
import com.epam.yplugin.impex.editor.contentassist.computer.ContentAssistInvocationContext.Scope;
import com.epam.yplugin.impex.editor.utils.ImpexEditorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

public class MacroValueResolver {

    private IDocument document;
    private ITextViewer viewer;

    private MacroValueResolver(IDocument document, ITextViewer viewer) {
        this.document = document;
        this.viewer = viewer;
    }

    public static MacroValueResolver create(IDocument document, ITextViewer viewer) {
        return new MacroValueResolver(document, viewer);

    }

    public String valueAt(int offset) {
        ContentAssistInvocationContext context = new ContentAssistInvocationContext(viewer, offset);

        Set keys = ImpexEditorUtil.getMacroses(context);

        Map valueMap = new HashMap();
        try {
            // If building throws, the empty map stays and the lookup below yields null.
            valueMap = buildValueMap(keys);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        if (!context.getScope().equals(Scope.MACROS) && !isKnownKey(context, keys)) {
            return "";
        }

        // Yields null when the name has no definition line.
        return (String) valueMap.get(readVariableName(context, document));

    }

    private boolean isKnownKey(ContentAssistInvocationContext context, Set keys)  {

        String name = readVariableName(context, document);
        if (StringUtils.isNotEmpty(name) && keys.contains(name)) {
            return true;
        }

        return false;
    }

    private Map buildValueMap(Set keys) throws BadLocationException {
        Map pairs = new HashMap();

        // Lines are visited in document order, so a later definition of a name overwrites an
        // earlier one.
        String[] lines = document.get().split("\\n");

        for (String line : lines) {
            for (Iterator k = keys.iterator(); k.hasNext(); ) {
                String key = (String) k.next();
                // "$catalog" must not take the value of a "$catalog_version" line.
                if (line.startsWith(key) && line.substring(key.length()).trim().startsWith("=")) {
                    // The raw line must start with the name, so indented definitions are skipped;
                    // the value keeps spaces after '=' but not trailing ones: "$lang = en " gives
                    // " en".
                    String stripped = line.trim();
                    int equal = StringUtils.indexOf(stripped, "=");
                    if (equal > 0) {
                        if (equal + 1 <= stripped.length()) {
                            String value = StringUtils.substring(stripped, equal + 1);
                            pairs.put(key, value);
                            expandReferences(keys, pairs, value, key);

                        }

                    }

                }
            }
        }

        return pairs;

    }


    /**
     * References are replaced with values already in pairs, so only keys defined on earlier lines
     * expand; a key that has no value yet leaves the text unchanged. Only whole names are replaced,
     * so "$catalog" does not touch "$catalog_id".
     */
    private void expandReferences(Set keys, Map pairs, String value, String key) {
        String result = value;
        for (Iterator r = keys.iterator(); r.hasNext(); ) {
            String reference = (String) r.next();
            if (result.contains(reference) && pairs.get(reference) != null) {
                // quoteReplacement keeps '$' and '\' in a substituted value literal instead of
                // treating them as group references.
                result = result.replaceAll(Pattern.quote(reference) + "(?!\\w)",
                        Matcher.quoteReplacement((String) pairs.get(reference)));
                // Each replacement is stored at once and result carries over, so several
                // references expand; e.g. with $a=x and $b=y, the value $a-$b becomes x-y.
                pairs.put(key, result);
            }
        }
    }

    /**
     * Assumes the character at the prefix start is '$' and reads the alphanumerics and '_' after it.
     * For example, "$lang=en" gives "$lang".
     */
    private String readVariableName(ContentAssistInvocationContext context, IDocument document) {
        String name = "$";
        int prefixStart = context.getStartPosition();
        char[] chars = document.get().toCharArray();

        // Stops at the first character that is not a letter, digit or '_', so "$a-b" gives "$a"; a
        // start at the last character gives just "$".
        for (int i = prefixStart + 1; i < chars.length; i++) {
            char c = chars[i];
            if (c == '_' || Character.isLetterOrDigit(c)) {
                name += c;
            } else {
                break;
            }
        }

        return name;
    }

}
