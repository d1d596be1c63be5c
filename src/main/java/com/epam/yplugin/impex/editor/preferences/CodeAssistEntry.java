package com.epam.yplugin.impex.editor.preferences;

import com.epam.yplugin.impex.editor.contentassist.proposal.CompletionProposalCategory;

/**
 * Model of a completion proposal used in the completion settings.
 * 
 */
final class CodeAssistEntry {
	private final CompletionProposalCategory proposal;
	private final EntryStore entryStore;
	final CodeAssistConfigurationBlock owner;

	/**
	 * Creates a new <code>Entry</code>.
	 * 
	 * @param proposal
	 *            the proposal this entry represents
	 */
	CodeAssistEntry(final CodeAssistConfigurationBlock owner,
			final CompletionProposalCategory proposal, final EntryStore entryStore) {
		this.owner = owner;
		this.proposal = proposal;
		this.entryStore = entryStore;
	}

	String getName() {
		return proposal.getName();
	}

	String getKey() {
		return proposal.getId();
	}

	boolean isEnabled() {
		// The value is read from the disabled-keys option on every call, not stored in the entry.
		return entryStore.isEntryEnabled(proposal);
	}

	void setEnabled(final boolean enabled) {
		// Nothing is written when the state does not change.
		if (enabled != isEnabled()) {
			entryStore.saveEntry(this, enabled);
		}
	}

	void persist() {
		// Copies the current option state onto the proposal, which is then shared beyond this
		// page.
		proposal.setIncluded(isEnabled());
	}
}
