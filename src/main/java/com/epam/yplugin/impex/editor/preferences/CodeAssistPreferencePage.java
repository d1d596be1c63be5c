/*
 * Preference page that embeds a CodeAssistConfigurationBlock and forwards the page lifecycle to
 * it: defaults, OK and Apply each call the block, and dispose releases it. The block is created in
 * createControl, so the null checks cover callbacks that arrive before the control exists.
 */
package com.epam.yplugin.impex.editor.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * The main content assist preference page.
 * 
 */
public class CodeAssistPreferencePage extends ImpexPreferencePage {

	private static final String HELP_CONTEXT_ID = "com.epam.yplugin.impex_editor_preference_page_context";
	/**
	 * The options block.
	 */
	private CodeAssistConfigurationBlock optionsBlock;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#createControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	public void createControl(final Composite parent) {
		// The block uses the working copy manager of this container when the cast container is
		// non-null, and creates its own otherwise.
		IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
		optionsBlock = new CodeAssistConfigurationBlock(getStatusListener(),
				container);
		// createPageContent dereferences optionsBlock, so the block is built before the base class
		// creates the control.
		super.createControl(parent);
		final IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
				.getHelpSystem();
		// Links the page control to the help context id above.
		helpSystem.setHelp(getControl(), HELP_CONTEXT_ID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epam.yplugin.impex.editor.preferences.ImpexPreferencePage#
	 * createPageContent(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createPageContent(final Composite composite) {
		return optionsBlock.createContents(composite);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.epam.yplugin.impex.editor.preferences.ImpexPreferencePage#getPageName
	 * ()
	 */
	@Override
	protected String getPageName() {
		return "com.epam.yplugin.impex.editor.ui.preferences.CodeAssistPreferenceAdvanced";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	@Override
	public void dispose() {
		if (optionsBlock != null) {
			optionsBlock.dispose();
		}
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		if (optionsBlock != null) {
			optionsBlock.restoreDefaults();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// A failed save in the block stops here, so the base performOk is not run and the page
		// reports failure.
		if (optionsBlock != null && !optionsBlock.performOk()) {
			return false;
		}
		if (!super.performOk()) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	public void performApply() {
		if (optionsBlock != null) {
			// Apply saves through the same path as OK: entries persist their state, then the
			// working copy is applied.
			optionsBlock.performApply();
		}
	}
}
