package com.epam.yplugin.preferences;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalComputerRegistry;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Initializes the default preference values of the plug-in.
 *
 */
@SuppressWarnings("restriction")
public class HybrisPreferenceInitializer extends AbstractPreferenceInitializer {

	public static final String SEPARATOR = "\u0000";
	/**
	 * Preference store key for the set of invalid category ids set by the user
	 */
	public static final String CODEASSIST_EXCLUDED_CATEGORIES= "content_assist_disabled_computers"; //$NON-NLS-1$
	
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("hacHostnamePreference", "https://localhost:9002");
		store.setDefault("hacUsernamePreference", "admin");
		store.setDefault("hacPasswordPreference", "nimda");
		HybrisPreferenceChangeListener.setPreferenceUpdated(false);
		
		PreferenceConverter.setDefault(store, "IMPEX_TEXT_COLORE", new RGB(0, 0, 0));
		PreferenceConverter.setDefault(store, "IMPEX_COMMAND_COLORE", new RGB(34, 34, 255));
		PreferenceConverter.setDefault(store, "IMPEX_ATOMIC", new RGB(116, 1, 223));
		PreferenceConverter.setDefault(store, "IMPEX_HEADER_TYPE", new RGB(1, 223, 1));
		PreferenceConverter.setDefault(store, "IMPEX_MODIFIER", new RGB(255, 0, 255));
		PreferenceConverter.setDefault(store, "IMPEX_VARIABLE", new RGB(0, 191, 255));
		PreferenceConverter.setDefault(store, "IMPEX_COMMENTS", new RGB(165, 42, 42));
		PreferenceConverter.setDefault(store, "IMPEX_TRANSLATOR", new RGB(128, 128, 0));
		PreferenceConverter.setDefault(store, "IMPEX_LINK", new RGB(249, 75, 92));
		
		PreferenceConverter.setDefault(store, "FLEX_SEARCH_TEXT_COLOR", new RGB(0, 0, 0));
		PreferenceConverter.setDefault(store, "FLEX_SEARCH_ATTRIBUTE_COLOR", new RGB(255, 0, 255));
		PreferenceConverter.setDefault(store, "FLEX_SEARCH_STRING_COLOR", new RGB(0, 191, 255));
		PreferenceConverter.setDefault(store, "FLEX_SEARCH_COMMAND_COLOR", new RGB(34, 34, 255));
		PreferenceConverter.setDefault(store, "FLEX_SEARCH_TYPE_COLOR", new RGB(1, 223, 1));
		store.addPropertyChangeListener(new HybrisPreferenceChangeListener());
		
		store.setDefault(CODEASSIST_EXCLUDED_CATEGORIES, "");
	}
	
	public static String[] getExcludedCompletionProposalCategories() {
		String categories= getPreference(CODEASSIST_EXCLUDED_CATEGORIES);
		StringTokenizer tokenizer= new StringTokenizer(categories, SEPARATOR);
		String[] result= new String[tokenizer.countTokens()];
		for (int i= 0; i < result.length; i++) {
			result[i]= tokenizer.nextToken();
		}
		return result;
	}
	
	/**
	 * Sets the excluded categories preference.
	 * @param categories a string array of fully qualified proposal category ids
	 */
	public static void setExcludedCompletionProposalCategories(String[] categories) {
		Assert.isLegal(categories != null);
		StringBuffer buf= new StringBuffer(50 * categories.length);
		for (int i= 0; i < categories.length; i++) {
			buf.append(categories[i]);
			buf.append(SEPARATOR);
		}
		getPreferenceStore().setValue(CODEASSIST_EXCLUDED_CATEGORIES, buf.toString());
		CompletionProposalComputerRegistry.getDefault().reload();
	}
	
	public static String getPreference(String key) {
		String value= InstanceScope.INSTANCE.getNode("com.epam.yplugin").get(key, null);
		if (value != null) {
			return value;
		} else {
			return DefaultScope.INSTANCE.getNode("com.epam.yplugin").get(key, null);
		}
	}
	
	public static IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
}
