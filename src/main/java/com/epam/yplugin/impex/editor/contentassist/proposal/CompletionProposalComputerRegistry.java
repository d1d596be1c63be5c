package com.epam.yplugin.impex.editor.contentassist.proposal;

import com.epam.yplugin.impex.editor.contentassist.computer.ImpexHeaderModeCompletionProposalComputer;
import com.epam.yplugin.impex.editor.contentassist.computer.ImpexModelCompletionProposalComputer;
import com.epam.yplugin.impex.editor.contentassist.computer.ImpexModifierCompletionProposalComputer;
import com.epam.yplugin.preferences.HybrisPreferenceInitializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * The ImpEx proposal categories, one per computer, in the order their proposals are listed. The
 * categories whose ids are stored under <code>content_assist_disabled_computers</code> (each id
 * followed by '\0') are excluded.
 */
public final class CompletionProposalComputerRegistry {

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
		List<String> excluded = Platform.isRunning()
				? Arrays.asList(HybrisPreferenceInitializer.getExcludedCompletionProposalCategories())
				: Collections.<String>emptyList();
		for (CompletionProposalCategory category : categories) {
			category.setIncluded(!excluded.contains(category.getId()));
		}
	}
}
