/*
 * Builds the entries from the registry's configurable categories and keeps their enabled state in
 * the owner's DISABLED_COMPUTERS_KEY preference. That preference holds the ids of disabled
 * categories, each followed by a null character. Writes go through saveEntry and reads through
 * isEntryEnabled, both via the owner's working copy.
 */
package com.epam.yplugin.impex.editor.preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalCategory;
import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalComputerRegistry;

/**
 * Worker to maintain the state of {@link CodeAssistEntry columns}.
 */
final class EntryStore {

	private final List mutableEntries;
	final List entries;
	final CodeAssistConfigurationBlock owner;

	/**
	 * Creates a new <code>EntryStore</code>.
	 * 
	 * @param registry
	 *            the current code assist registry
	 */
	public EntryStore(final CodeAssistConfigurationBlock owner,
			final CompletionProposalComputerRegistry registry) {
		this.owner = owner;
		final List proposals = registry
				.getProposalCategories();
		this.mutableEntries = new ArrayList();
		for (Iterator it = proposals.iterator(); it.hasNext();) {
			final CompletionProposalCategory proposal = (CompletionProposalCategory) it
					.next();
			if (proposal.isConfigurable()) {
				mutableEntries.add(new CodeAssistEntry(owner, proposal, this));
			}
		}
		mutableEntries.sort(CodeAssistConfigurationBlock.ENTRY_COMPARATOR);

		// entries is a read-only view over mutableEntries, so sortEntries reorders what callers of
		// entries see.
		this.entries = Collections.unmodifiableList(mutableEntries);
	}

	final void saveEntry(final CodeAssistEntry theEntry, final boolean enable) {
		final StringBuilder disabledValue = new StringBuilder();
		for (Iterator it = mutableEntries.iterator(); it.hasNext();) {
			final CodeAssistEntry entry = (CodeAssistEntry) it.next();
			// The string is rebuilt from every entry: theEntry takes the requested state and the
			// rest keep their stored one. With entries A, B and C where B is disabled, disabling C
			// yields 'B\0C\0'.
			final boolean disable = theEntry == entry ? !enable : !entry
					.isEnabled();
			if (disable) {
				disabledValue.append(entry.getKey()).append('\0');
			}
		}
		final String disabledString = disabledValue.toString();
		final String oldValue = owner.setOptionValue(
				CodeAssistConfigurationBlock.DISABLED_COMPUTERS_KEY,
				disabledString);
		// setOptionValue does not notify, so the change is reported here with the old and new
		// strings.
		owner.optionChanged(
				CodeAssistConfigurationBlock.DISABLED_COMPUTERS_KEY, oldValue,
				disabledString);
	}

	final boolean isEntryEnabled(final CompletionProposalCategory proposal) {
		final String disabledString = owner
				.getOptionValue(CodeAssistConfigurationBlock.DISABLED_COMPUTERS_KEY);
		// StringTokenizer skips empty tokens, so the trailing separator yields no blank id;
		// 'B\0C\0' splits into B and C, and any other id counts as enabled.
		final String[] disabled = owner.splitString(disabledString, "\0");
		for (final String disableKey : disabled) {
			if (disableKey.equals(proposal.getId())) {
				return false;
			}
		}
		return true;
	}

	public void sortEntries() {
		mutableEntries.sort(CodeAssistConfigurationBlock.ENTRY_COMPARATOR);
	}
}
