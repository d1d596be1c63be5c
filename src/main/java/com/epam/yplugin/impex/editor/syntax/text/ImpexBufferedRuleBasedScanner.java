/*
 * Highlights ImpEx text by joining whitespace, keyword, header-type, variable, comment, translator
 * and link rules into one buffered rule-based scanner, each rule returning a token colored from
 * the plugin preference store. The constructor builds every token through
 * createTextAttributeWithTextColor, which reads an RGB from the store and gets a shared Color from
 * the ColorManager, so those colors belong to the manager and are released by its dispose. Keyword
 * rules are filled from fixed keyword lists, while header types are copied from the type system
 * cache keys when the scanner is built. The state and current type fields are only stored and
 * returned by this class.
 */
package com.epam.yplugin.impex.editor.syntax.text;

import com.epam.yplugin.Activator;
import com.epam.yplugin.constants.ImpexEditorKeywordsConstants;
import com.epam.yplugin.impex.editor.highlight.rules.WhitespaceDetector;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexAtomicWordRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexCommandWordRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexCommentsRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexHeaderRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexKeyWordRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexLinkRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexModifierWordRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexTranslatorRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexVariableRule;
import com.epam.yplugin.impex.editor.syntax.rules.ImpexWhiteSpaceRule;
import com.epam.yplugin.typesystem.TypeSystemCache;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Impex buffered rule based scanner to be used to detect each type coherently.
 * Each state to be treated specifically to avoid any miss detection of revised
 * content.
 */
public class ImpexBufferedRuleBasedScanner extends BufferedRuleBasedScanner {

	/**
	 * Scanner's State
	 */
	private String state;

	/**
	 * Holds the color keys read by getRGBFromStore.
	 */
	private IPreferenceStore store;

	private ColorManager colorManager;

	private String currentType;

	public ImpexBufferedRuleBasedScanner(final ColorManager colorManager) {
		this.colorManager = colorManager;
		// These states could be hybris command,impex command,modifier plus
		// their variants.
		state = "INIT";
		// Must be assigned before the first createTextAttributeWithTextColor call below, since
		// every token reads its color from this store.
		store = Activator.getDefault().getPreferenceStore();
		// Rules which are related to actual syntax
		final ImpexWhiteSpaceRule rule = new ImpexWhiteSpaceRule(
				new WhitespaceDetector());

		final ImpexKeyWordRule impexCommandRule = new ImpexCommandWordRule(
				new JavaIdentifierWordDetector());
		// Keywords are bold and other text is plain.
		final Token commandKeywordToken = new Token(
				createTextAttributeWithTextColor("IMPEX_COMMAND_COLORE", SWT.BOLD));
		// Every command keyword maps to the same bold token, so all commands share one color.
		for (final String impexCommandKeyword : ImpexEditorKeywordsConstants.IMPEX_COMMANDS_KEYWORDS) {
			impexCommandRule.addWord(impexCommandKeyword, commandKeywordToken);
		}

		final ImpexKeyWordRule impexModifierRule = new ImpexModifierWordRule(
				new JavaIdentifierWordDetector());
		final Token impexMofiersToken = new Token(
				createTextAttributeWithTextColor("IMPEX_MODIFIER", SWT.BOLD));
		for (final String impexModifierKeyword : ImpexEditorKeywordsConstants.IMPEX_MODIFIERS_KEYWORDS) {
			impexModifierRule.addWord(impexModifierKeyword, impexMofiersToken);
		}

		final ImpexKeyWordRule impexAtomicRule = new ImpexAtomicWordRule(
				new JavaIdentifierWordDetector());
		final Token impexAtomicToken = new Token(
				createTextAttributeWithTextColor("IMPEX_ATOMIC", SWT.BOLD));
		for (final String impexAtomicKeyword : ImpexEditorKeywordsConstants.IMPEX_ATOMIC_KEYWORDS) {
			impexAtomicRule.addWord(impexAtomicKeyword, impexAtomicToken);
		}

		final ImpexHeaderRule headerTypeRule = new ImpexHeaderRule(
				new JavaIdentifierWordDetector());
		final Token impexHeaderTypeToken = new Token(
				createTextAttributeWithTextColor("IMPEX_HEADER_TYPE", SWT.BOLD));
		// The header words are the type names known to the cache at this moment.
		for (final String headerType : TypeSystemCache.getInstance().getTypes()
				.keySet()) {
			headerTypeRule.addWord(headerType, impexHeaderTypeToken);
		}

		final IRule commentsRule = new ImpexCommentsRule(new Token(
				createTextAttributeWithTextColor("IMPEX_COMMENTS", SWT.NORMAL)));

		final IRule variableRule = new ImpexVariableRule(new Token(
				createTextAttributeWithTextColor("IMPEX_VARIABLE", SWT.BOLD)));

		final IRule impexTranslatorRule = new ImpexTranslatorRule(new Token(
				createTextAttributeWithTextColor("IMPEX_TRANSLATOR", SWT.NORMAL)));

		final IRule impexLinkRule = new ImpexLinkRule(new Token(
				createTextAttributeWithTextColor("IMPEX_LINK", SWT.NORMAL)));

		// RuleBasedScanner tries these rules in array order at each offset and keeps the first
		// token that is not undefined, so an earlier rule wins over a later one that could match
		// the same text.
		IRule[] rules = new IRule[9];
		rules[0] = rule;
		rules[1] = impexCommandRule;
		rules[2] = impexModifierRule;
		rules[3] = impexAtomicRule;
		rules[4] = headerTypeRule;
		rules[5] = variableRule;

		rules[6] = commentsRule;
		rules[7] = impexTranslatorRule;
		rules[8] = impexLinkRule;

		// Returned for a single character whenever no rule matches at the current offset.
		final Token defaultTextToken = new Token(
				createTextAttributeWithTextColor("IMPEX_TEXT_COLORE", SWT.NORMAL));
		setDefaultReturnToken(defaultTextToken);
		setRules(rules);
	}

	/**
	 * Builds a foreground-only attribute in the given SWT style, where the null background leaves
	 * the widget's own background; two keys with the same RGB share one cached Color.
	 */
	private TextAttribute createTextAttributeWithTextColor(
			final String impexTextColor, final int style) {
		final RGB rgb = getRGBFromStore(impexTextColor);
		final Color textColor = colorManager.getColor(rgb);
		return new TextAttribute(textColor, null, style);
	}

	/**
	 * PreferenceConverter parses the string stored under this key into an RGB.
	 */
	private RGB getRGBFromStore(final String impexTextColor) {
		return PreferenceConverter.getColor(store, impexTextColor);
	}

	/**
	 * A word starts with a Java identifier start character and runs over identifier parts, so
	 * "INSERT_UPDATE" or "$x" is one word, while "a-b" splits at the hyphen.
	 */
	private static class JavaIdentifierWordDetector
			implements IWordDetector {

		@Override
		public boolean isWordStart(final char c) {
			return Character.isJavaIdentifierStart(c);
		}

		@Override
		public boolean isWordPart(final char c) {
			return Character.isJavaIdentifierPart(c);
		}
	}

	/**
	 * Only stored here; the constructor sets the initial value to INIT.
	 */
	public void setState(final String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public String getCurrentType() {
		return currentType;
	}

	public void setCurrentType(final String currentType) {
		this.currentType = currentType;
	}

}
