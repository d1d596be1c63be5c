package com.epam.yplugin.impex.editor.preferences;

import com.epam.yplugin.Activator;
import com.epam.yplugin.impex.editor.status.StatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.eclipse.ui.preferences.IWorkingCopyManager;
import org.eclipse.ui.preferences.WorkingCopyManager;

/**
 * Abstract configuration for a preference page. The options are described by
 * {@link ScopedPreference} objects, read from the instance and default scopes
 * and written to the instance scope through a working copy manager.
 * 
 */
public abstract class AbstractConfigurationBlock {

	protected StatusListener statusListener;

	private final ScopedPreference[] options;
	private final IWorkingCopyManager workingCopyManager;
	private final IWorkbenchPreferenceContainer container;
	private IScopeContext[] scopes;

	public AbstractConfigurationBlock(StatusListener statusListener,
			IProject project, ScopedPreference[] options,
			IWorkbenchPreferenceContainer container) {
		this.statusListener = statusListener;
		this.options = options;
		this.container = container;
		// Without a container the block uses its own working copy manager.
		if (container == null) {
			this.workingCopyManager = new WorkingCopyManager();
		} else {
			this.workingCopyManager = container.getWorkingCopyManager();
		}
		// The order is the lookup order. Instance comes first, then default, and scopes[0] is the
		// only scope written to.
		this.scopes = new IScopeContext[] { InstanceScope.INSTANCE,
				DefaultScope.INSTANCE };
		validateOptions(options);
		// This runs before any subclass constructor has set its fields.
		initialize();
	}

	public void restoreDefaults() {
		for (final ScopedPreference option : options) {
			setOptionValue(option, option.getFirstValue(scopes, true,
					workingCopyManager));
		}
		// The reset values are written first, then state is rebuilt and controls refreshed.
		// optionChanged with all nulls marks a reset of every option rather than one change.
		initialize();
		updateControls();
		optionChanged(null, null, null);
	}

	public boolean performOk() {
		// performOk passes the container and performApply passes null, but saveOptions here does
		// not read that parameter.
		return saveOptions(container);
	}

	public boolean performApply() {
		return saveOptions(null);
	}

	public void dispose() {
		// do nothing
	}

	protected abstract void optionChanged(final ScopedPreference changed,
			final String oldValue, final String newValue);

	/**
	 * Creates an option key for the ui plug-in.
	 * 
	 * @param key
	 * @return scoped preference
	 */
	protected static ScopedPreference createPluginOption(final String key) {
		return createOption(Activator.getPluginId(), key);
	}

	/**
	 * Creates an option key.
	 * 
	 * @param source
	 * @param key
	 * @return scoped preference
	 */
	protected static ScopedPreference createOption(final String source,
			final String key) {
		return new ScopedPreference(source, key);
	}

	protected void initialize() {
		// do nothing
	}

	protected final IWorkbenchPreferenceContainer getContainer() {
		return container;
	}

	/**
	 * Returns the first preference value found bound to <code>key</code>.
	 * 
	 * @param key
	 *            The preference key.
	 * @return the value of the preference
	 */
	protected String getOptionValue(final ScopedPreference key) {
		return key.getFirstValue(scopes, false, workingCopyManager);
	}

	/**
	 * Sets <code>newValue</code> to the preference <code>changed</code>
	 * in the instance scope.
	 * 
	 * <p>
	 * Note that this method does not invoke {@link #optionChanged(ScopedPreference, String, String)}.
	 * </p>
	 * 
	 * @param changed
	 *            the preference key whose preference has to be set
	 * @param newValue
	 *            the new value for the preference key
	 * @return the old value
	 */
	protected String setOptionValue(final ScopedPreference changed,
			final String newValue) {
		// The old value is read before the write so that it can be returned to the caller.
		final String oldValue = getOptionValue(changed);
		changed.setValue(scopes[0], newValue, workingCopyManager);
		return oldValue;
	}

	protected void updateControls() {
	}

	protected boolean saveOptions(final IWorkbenchPreferenceContainer container) {

		final IScopeContext context = scopes[0]; // only the instance scope is saved

		final List changedOptions = new ArrayList();

		collectChanges(context, changedOptions);

		// When nothing differs from the stored value, it returns true without applying the working
		// copy.
		if (changedOptions.isEmpty()) {
			return true;
		}

		try {
			workingCopyManager.applyChanges();
		} catch (final Exception e) {
			Activator.log(e);
			// A failed apply is logged and reported as false. It is not rethrown.
			return false;
		}

		return true;
	}

	protected String[] splitString(final String string, final String separator) {
		final StringTokenizer tok = new StringTokenizer(string, separator);
		final String[] result = new String[tok.countTokens()];
		for (int i = 0; i < result.length; i++) {
			// Empty tokens are skipped and the rest are trimmed. For example, "a\0\0 b\0" gives
			// ["a", "b"].
			result[i] = tok.nextToken().trim();
		}
		return result;
	}

	private void validateOptions(final ScopedPreference[] options) {
		for (final ScopedPreference option : options) {
			if (option instanceof LocalPreference) {
				continue;
			}
			// An option that has no value in any scope is only logged. Construction still goes on.
			if (option.getFirstValue(scopes, false, workingCopyManager) == null) {
				Activator
						.logErrorMessage("preference option missing: " + option + " (" + getClass().getName() + ')'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			}
		}
	}

	private void collectChanges(final IScopeContext context,
			final List changedOptions) {
		for (ScopedPreference option : options) {
			// Compares the stored instance value (no manager) with the working-copy value. A
			// change between null and non-null also counts.
			final String oldValue = option.getValue(context, null);
			final String newValue = option.getValue(context, workingCopyManager);
			if ((newValue == null && oldValue != null) || !StringUtils.equals(newValue, oldValue)) {
				changedOptions.add(option);
			}
		}
	}
}
