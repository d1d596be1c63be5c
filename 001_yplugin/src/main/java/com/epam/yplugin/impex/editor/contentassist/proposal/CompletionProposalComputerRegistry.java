package com.epam.yplugin.impex.editor.contentassist.proposal;

import com.epam.yplugin.impex.editor.contentassist.computer.ImpexHeaderModeCompletionProposalComputer;
import com.epam.yplugin.impex.editor.contentassist.computer.ImpexModelCompletionProposalComputer;
import com.epam.yplugin.impex.editor.contentassist.computer.ImpexModifierCompletionProposalComputer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The ImpEx proposal categories, one per computer, in the order their proposals are listed. The
 * categories whose ids are stored under <code>content_assist_disabled_computers</code> (each id
 * followed by '\0') are excluded.
 */
public final class CompletionProposalComputerRegistry {

	private static final String EXCLUDED_CATEGORIES = "content_assist_disabled_computers"; //$NON-NLS-1$

	private static CompletionProposalComputerRegistry defaultRegistry;

	private final List<CompletionProposalCategory> categories = Collections.unmodifiableList(Arrays.asList(
			new CompletionProposalCategory("com.epam.yplugin.impex.editor.headerMode", "Header modes", //$NON-NLS-1$
					new ImpexHeaderModeCompletionProposalComputer()),
			new CompletionProposalCategory("com.epam.yplugin.impex.editor.model", "Types, attributes and macros", //$NON-NLS-1$
					new ImpexModelCompletionProposalComputer()),
			new CompletionProposalCategory("com.epam.yplugin.impex.editor.modifier", "Modifiers and modifier values", //$NON-NLS-1$
					new ImpexModifierCompletionProposalComputer())));

	private CompletionProposalComputerRegistry() {
		reload();
	}

	public static synchronized CompletionProposalComputerRegistry getDefault() {
		if (defaultRegistry == null) {
			defaultRegistry = new CompletionProposalComputerRegistry();
		}
		return defaultRegistry;
	}

	public List<CompletionProposalCategory> getProposalCategories() {
		return categories;
	}

	/**
	 * Re-reads the excluded category ids from the preferences (outside a running platform nothing
	 * is excluded).
	 */
	public void reload() {
		List<String> excluded = Platform.isRunning() ? Arrays.asList(getExcludedIds().split("\0")) //$NON-NLS-1$
				: Collections.<String>emptyList();
		for (CompletionProposalCategory category : categories) {
			category.setIncluded(!excluded.contains(category.getId()));
		}
	}

	private static String getExcludedIds() {
		String value = InstanceScope.INSTANCE.getNode("com.epam.yplugin").get(EXCLUDED_CATEGORIES, null); //$NON-NLS-1$
		return value != null ? value
				: DefaultScope.INSTANCE.getNode("com.epam.yplugin").get(EXCLUDED_CATEGORIES, ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
