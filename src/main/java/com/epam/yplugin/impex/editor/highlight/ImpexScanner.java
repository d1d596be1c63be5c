package com.epam.yplugin.impex.editor.highlight;

import com.epam.yplugin.Activator;
import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.constants.ImpexKeywords;
import com.epam.yplugin.impex.editor.highlight.rules.AtomicWordRule;
import com.epam.yplugin.impex.editor.highlight.rules.CommandWordRule;
import com.epam.yplugin.impex.editor.highlight.rules.CommentRule;
import com.epam.yplugin.impex.editor.highlight.rules.DataWhitespaceRule;
import com.epam.yplugin.impex.editor.highlight.rules.HeaderWordRule;
import com.epam.yplugin.impex.editor.highlight.rules.LinkRule;
import com.epam.yplugin.impex.editor.highlight.rules.ModifierWordRule;
import com.epam.yplugin.impex.editor.highlight.rules.TranslatorRule;
import com.epam.yplugin.impex.editor.highlight.rules.TypedWordRule;
import com.epam.yplugin.impex.editor.highlight.rules.VariableRule;
import com.epam.yplugin.impex.editor.highlight.rules.WhitespaceDetector;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * A rule based scanner for impex syntax highlighting. The colors are read
 * from the plugin preference store.
 * 
 */
public class ImpexScanner extends BufferedRuleBasedScanner {
	private String state;
	private IPreferenceStore preferenceStore;
	private ColorCache colorCache;
	private String header;

	/**
	 * Creates a new impex scanner.
	 * 
	 * @param colorCache
	 *            cache of swt colors, manages by the parent.
	 */
	public ImpexScanner(ColorCache colorCache) {
		// The scanner only uses the cache; disposing the colors is left to whoever passed it in.
		this.colorCache = colorCache;
		// The state starts as "INIT" and is changed only through setState.
		this.state = "INIT";
		this.preferenceStore = Activator
				.getDefault().getPreferenceStore();

		Token token;

		// Colors are read from the preference store once, here, so a color change affects only
		// scanners built afterwards.
		IRule wsRule = new DataWhitespaceRule(new WhitespaceDetector());
		TypedWordRule commandRule = new CommandWordRule(new WordDetector());
		token = new Token(createAttribute("IMPEX_COMMAND_COLORE",SWT.BOLD));

		for (String impexOper : (List<String>) ImpexKeywords.impexOperations) {
			commandRule.addWord(impexOper, token);
		}

		TypedWordRule modifierRule = new ModifierWordRule(new WordDetector());
		token = new Token(createAttribute("IMPEX_MODIFIER",SWT.BOLD));

		for (String impexMod : (List<String>) ImpexKeywords.columnModifiers) {
			modifierRule.addWord(impexMod, token);
		}
		
		
		TypedWordRule atomicRule = new AtomicWordRule(new WordDetector());
		token = new Token(createAttribute("IMPEX_ATOMIC",SWT.BOLD));

		for (String atomicWord : (List<String>) ImpexKeywords.booleanValues) {
			atomicRule.addWord(atomicWord, token);
		}
		

		HeaderWordRule headerRule = new HeaderWordRule(new WordDetector());
		token = new Token(createAttribute("IMPEX_HEADER_TYPE",SWT.BOLD));

		// Header words are taken from the cache keys present at construction time. Types added to
		// the cache later are not highlighted by this scanner.
		for(String key:(Set<String>) CacheManager.getInstance().getMap().keySet()) {
			headerRule.addWord(key, token);
		}

		IRule comments = new CommentRule(new Token(createAttribute("IMPEX_COMMENTS",SWT.NORMAL)));
		IRule variable = new VariableRule(new Token(createAttribute("IMPEX_VARIABLE",SWT.BOLD)));
		IRule translators = new TranslatorRule(new Token(createAttribute("IMPEX_TRANSLATOR",SWT.NORMAL)));
		IRule links = new LinkRule(new Token(createAttribute("IMPEX_LINK",SWT.NORMAL)));

		// Order matters: the scanner tries the rules in array order and the first rule that
		// matches wins. Whitespace is tried first, then the keyword rules, then variables,
		// comments, translators and links. The array size must equal the number of rules filled
		// in.
		IRule[] rulesArr = new IRule[9];
		rulesArr[0] = wsRule;
		rulesArr[1] = commandRule;
		rulesArr[2] = modifierRule;
		rulesArr[3] = atomicRule;
		rulesArr[4] = headerRule;
		rulesArr[5] = variable;
		rulesArr[6] = comments;
		rulesArr[7] = translators;
		rulesArr[8] = links;

		// Text that no rule matches gets this token, which uses the main text color.
		setDefaultReturnToken(new Token(createAttribute("IMPEX_TEXT_COLORE",SWT.NORMAL)));
		setRules(rulesArr);
	}

	/**
	 * Returns the text attribute for the given key.
	 * 
	 * @param key
	 *            preference key.
	 * @param style
	 *            SWT style of the attribute.
	 * @return the text attribute for the given key.
	 */
	private TextAttribute createAttribute(String key, int style) {
		RGB rgb = readColor(key);
		Color color = colorCache.getColor(rgb);
		return new TextAttribute(color, null, style);
	}

	/**
	 * Returns the color for the given preference key.
	 * 
	 * @param key
	 *            prefernecs key for which the color should be returned.
	 * @return the color for the given preference key.
	 */
	private RGB readColor(String key) {
		return PreferenceConverter.getColor(preferenceStore, key);
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}
}
