package com.epam.yplugin.impex.editor.preferences;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

/**
 * <code>ICheckStateListener</code> used to mark the proposal categories
 * whether they are enabled.
 */
class CheckStateHandler implements ICheckStateListener {
	/**
	 * The outer instance.
	 */
	final CodeAssistConfigurationBlock owner;

	/**
	 * Creates a new <code>CheckStateHandler</code>.
	 * 
	 */
	CheckStateHandler(final CodeAssistConfigurationBlock owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.
	 * eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		final boolean enabled = event.getChecked();
		final CodeAssistEntry entry = (CodeAssistEntry) event.getElement();
		// This changes only the working-copy option. The proposal itself is updated when the page
		// is saved.
		entry.setEnabled(enabled);
	}
}
