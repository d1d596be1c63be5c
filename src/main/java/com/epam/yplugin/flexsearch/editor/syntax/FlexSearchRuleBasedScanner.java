/*
 * Builds the syntax-highlighting scanner for the flexible-search editor. The constructor puts five
 * rules in a list and hands them to RuleBasedScanner, which tries them in that order at each
 * position: line breaks, item type names from the type system cache, quoted strings and digits,
 * attribute references in braces, then query keywords. Text that no rule claims gets the default
 * text token. Every token's color comes from the plugin preference store under its own key,
 * resolved through ColorManager.
 */
package com.epam.yplugin.flexsearch.editor.syntax;

import com.epam.yplugin.Activator;
import com.epam.yplugin.flexsearch.editor.syntax.rules.RegexRule;
import com.epam.yplugin.flexsearch.utils.FlexSearchConstants;
import com.epam.yplugin.impex.editor.syntax.text.ColorManager;
import com.epam.yplugin.typesystem.TypeSystemCache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.internal.ui.text.JavaWordDetector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Provides basic rules to check Flex-search document
 *
 */
public class FlexSearchRuleBasedScanner extends RuleBasedScanner {

    public FlexSearchRuleBasedScanner() {
        // The order of this list matters, because the first rule that returns a token other than
        // undefined wins; an item type name is therefore colored as a type even when a keyword
        // rule could also claim it.
        List<IRule> rules = new ArrayList<IRule>();
        //white space rule
        rules.add(createWhiteSpaceRule());
        //item type rule
        rules.add(createItemTypeRule());
        //string rule
        rules.add(createStringRule());
        //attribute rule
        rules.add(createAttributeRule());
        //command rule
        rules.add(createCommandRule());
        setRules(convertToArray(rules));
        setDefaultReturnToken(createDefaultToken());
    }

    private IRule[] convertToArray( final List<IRule> rules) {
        return rules.toArray(new IRule[rules.size()]);
    }

    private Token createDefaultToken() {
        return new Token(createTextAttribute("FLEX_SEARCH_TEXT_COLOR", SWT.NORMAL));
    }

    /*
     * Skips over continuous line break characters ('\n' and '\r').
     */
    private WhitespaceRule createWhiteSpaceRule() {
        // Spaces and tabs are not whitespace here, so they reach the later rules and, when none of
        // them matches, fall through to the default token.
        return new WhitespaceRule(character -> character == '\n' || character == '\r');
    }

    private RegexRule createStringRule() {
        // Matches a double- or single-quoted run with no quote characters inside, or digits.
        // RegexRule tests each growing prefix, so for "12" the prefix "1" already matches and each
        // digit becomes its own token.
        return new RegexRule(createStringToken(), "(\"[^\"']++\")|('[^\"']++')|\\d*+");
    }

    private Token createStringToken() {
        return new Token(createTextAttribute("FLEX_SEARCH_STRING_COLOR", SWT.BOLD));
    }

    private RegexRule createAttributeRule() {
        // Accepts references such as {p.code}, {p:name[en]} or {p.name:o}, with optional spaces
        // around every part; for "{ p.code }" the prefix first matches when the closing brace is
        // read, because trailing space is optional.
        return new RegexRule(createAttributeToken(), "\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+");
    }

    private Token createAttributeToken() {
        return new Token(createTextAttribute("FLEX_SEARCH_ATTRIBUTE_COLOR", SWT.BOLD));
    }

    private WordRule createItemTypeRule() {
        return createWordRule(createTextAttribute("FLEX_SEARCH_TYPE_COLOR", SWT.BOLD), getItemTypes());
    }

    private ArrayList<String> getItemTypes() {
        // Copies the cache's type names once, when the scanner is built, so types added to the
        // cache later are highlighted only by a newly built scanner.
        return new ArrayList<String>(TypeSystemCache.getInstance().getTypes().keySet());
    }

    private WordRule createCommandRule() {
        Token token = new Token(createTextAttribute("FLEX_SEARCH_COMMAND_COLOR", SWT.BOLD));
        // The true flag makes the rule ignore case, so "select" is colored like "SELECT". Any
        // other Java-like word gets the null-color token instead of undefined, so the word is
        // consumed here and never reaches the default token.
        WordRule rule = new WordRule(new JavaWordDetector(), new Token(new TextAttribute(null)), true);
        for (String word : FlexSearchConstants.FLEX_SEARCH_COMMANDS_KEYWORDS) {
            rule.addWord(word,token);
        }
        return rule;
    }

    private WordRule createWordRule(final TextAttribute textAttribute,final List<String> words) {
        // Without a default token, a word missing from the list yields undefined and is unread, so
        // the scanner moves on to the following rules; this rule is case sensitive.
        WordRule rule = new WordRule(new JavaWordDetector());
        Token propertyToken = new Token(textAttribute);
        for (String word : words) {
            rule.addWord(word, propertyToken);
        }
        return rule;
    }

    /**
     * Only the foreground comes from the preferences; a null background leaves the editor's own
     * background in place.
     */
    private TextAttribute createTextAttribute(final String textColor,final int style) {
        final Color color = new ColorManager().getColor(getRGBFromStore(textColor));
        return new TextAttribute(color, null, style);
    }

    private RGB getRGBFromStore(  String colorKey) {
        final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        return PreferenceConverter.getColor(store, colorKey);
    }
}
