package com.epam.yplugin.impex;

import com.epam.yplugin.Activator;
import com.epam.yplugin.core.AbstractServerConnection;
import com.epam.yplugin.preferences.HacPreferenceListener;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This base class for operations on the server.
 * It works as cache for common data. 
 * It will be reload if appropriate preferences were modified.
 * @see {@link HacPreferenceListener}
 */
public abstract class HacCommandBase extends AbstractHandler {
	
	/** Hybris server hostname **/
	private static String hostname;
	/** hybris user **/
	private static String username;
	/** hybris user password **/
	private static String password;

	public HacCommandBase(){
		// The static fields start as null, so the first instance always loads preferences. The
		// warning appears only after an earlier load stored an empty value.
		if ("".equals(HacCommandBase.hostname) 
		 || "".equals(HacCommandBase.username) 
		 || "".equals(HacCommandBase.password) ) {
			MessageDialog.openWarning(null, "hybris", HybrisCommandMessages.Error_ServerConfigNotSet);
		} else {
			this.loadPreferences();
		}
	}
	
	/**
	 * Updates {@link #hostname}, {@link #username}, {@link #password}
	 * and configures the server connection with the current values. 
	 * @see {@link HacPreferenceListener#isRefreshNeeded()}
	 */
	protected void syncConnection() {
		// Values reload only when the listener flags a change. The flag is cleared last, so if
		// configure throws, the next call retries.
		if(HacPreferenceListener.isRefreshNeeded()) {
			this.loadPreferences();
			AbstractServerConnection.configure(HacCommandBase.hostname, 
					HacCommandBase.username, HacCommandBase.password);
			HacPreferenceListener.setRefreshNeeded(false);
		}
	}
	
	/**
	 * Get current (after update) values of Hac preferences.
	 * @see {@link#hostname}, {@link#username}, {@link#password}
	 */
	protected void loadPreferences() {
		// IPreferenceStore.getString returns an empty string for unset keys. These values are
		// static and shared by every handler instance.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		HacCommandBase.hostname = store.getString("hacHostnamePreference");
		HacCommandBase.username = store.getString("hacUsernamePreference");
		HacCommandBase.password = store.getString("hacPasswordPreference");
	}

	/**
	 * @return the hostname
	 * @see {@link HacCommandBase#hostname}
	 */
	protected String getHostname() {
		return HacCommandBase.hostname;
	}

	/**
	 * @return the username
	 * @see {@link HacCommandBase#username}
	 */
	protected String getUsername() {
		return HacCommandBase.username;
	}

	/**
	 * @return the password (raw format)
	 * @see {@link HacCommandBase#password}
	 */
	protected String getPassword() {
		return HacCommandBase.password;
	}
	
}
