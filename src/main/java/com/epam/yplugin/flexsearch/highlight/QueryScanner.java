/*
 * Colors flexible-search query text for a JFace presentation by trying five rules in a fixed order
 * at each position: line breaks, type names, quoted strings or digits, brace-wrapped attribute
 * references, then SQL keywords. The first rule that returns a defined token wins, so a word found
 * among the type names is never tried as a keyword. Characters no rule claims get the default
 * token, one character at a time. Every color is read from the plug-in preference store when the
 * scanner is built.
 */
package com.epam.yplugin.flexsearch.highlight;

import com.epam.yplugin.Activator;
import com.epam.yplugin.flexsearch.highlight.rule.RegexRule;
import com.epam.yplugin.flexsearch.utils.SqlKeywords;
import com.epam.yplugin.impex.editor.highlight.ColorCache;
import com.epam.yplugin.cache.CacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.internal.ui.text.JavaWordDetector;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class QueryScanner extends RuleBasedScanner {

	public QueryScanner() {
		List rules = new ArrayList();
		rules.add(createWhitespaceRule());
		rules.add(createTypeRule());
		rules.add(createStringRule());
		rules.add(createAttributeRule());
		// Type words come before keywords, and the keyword rule returns a token for any
		// identifier, so it must stay last or rules after it would never see words.
		rules.add(createCommandRule());

		setRules(toRuleArray(rules));

		setDefaultReturnToken(createDefaultToken());
	}

	private IRule[] toRuleArray(List rules) {
		return (IRule[]) rules.toArray(new IRule[rules.size()]);
	}

	private Token createDefaultToken() {
		return new Token(getTextAttribute("FLEX_SEARCH_TEXT_COLOR", SWT.NORMAL));
	}

	private WhitespaceRule createWhitespaceRule() {
		return new WhitespaceRule(new IWhitespaceDetector() {
			public boolean isWhitespace(char c) {
				// Only line breaks count as whitespace; spaces and tabs go on to the other rules,
				// which lets the attribute rule take leading spaces before a brace.
				return c == '\n' || c == '\r';
			}
		});
	}

	private RegexRule createStringRule() {
		return new RegexRule(createStringToken(),
				"(\"[^\"']++\")|('[^\"']++')|\\d*+");
	}

	private Token createStringToken() {
		return new Token(getTextAttribute("FLEX_SEARCH_STRING_COLOR", SWT.BOLD));
	}

	private RegexRule createAttributeRule() {
		return new RegexRule(
				createAttributeToken(), "\\s*+\\{\\s*+\\w++\\s*+(:|\\.)\\s*+\\w++\\s*+(\\[\\s*+\\w++\\s*+])?\\s*+(:\\s*+\\w++\\s*+)?\\}\\s*+");
	}

	private Token createAttributeToken() {
		return new Token(getTextAttribute("FLEX_SEARCH_ATTRIBUTE_COLOR", SWT.BOLD));
	}

	private WordRule createTypeRule() {
		return createWordRule(
				getTextAttribute("FLEX_SEARCH_TYPE_COLOR", SWT.BOLD), getTypeWords());
	}

	private ArrayList getTypeWords() {
		// Type names are the keys of the cache map, copied once here, so names cached after the
		// scanner is built are not highlighted.
		return new ArrayList<>(CacheManager.getInstance().getMap().keySet());
	}

	private WordRule createCommandRule() {
		Token commandToken = new Token(getTextAttribute("FLEX_SEARCH_COMMAND_COLOR", SWT.BOLD));
		WordRule rule = new WordRule(new JavaWordDetector(), new Token(
				new TextAttribute(null)), true);
		for (String command : (List<String>) SqlKeywords.KEYWORDS) {
			rule.addWord(command, commandToken);
		}
		return rule;
	}

	private WordRule createWordRule(TextAttribute attribute, List words) {
		WordRule rule = new WordRule(new JavaWordDetector());
		IToken token = new Token(attribute);
		Iterator iterator = words.iterator();
		while (iterator.hasNext()) {
			String word = ((String) iterator.next());
			rule.addWord(word, token);
		}
		return rule;
	}

	private TextAttribute getTextAttribute(String colorPreference, int style) {
		Color color = new ColorCache().getColor(getColor(colorPreference));
		return new TextAttribute(color, null, style);
	}

	private RGB getColor(String colorID) {
		return PreferenceConverter.getColor(Activator.getDefault()
				.getPreferenceStore(), colorID);
	}
}
