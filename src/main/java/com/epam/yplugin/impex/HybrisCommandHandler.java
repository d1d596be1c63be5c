/*
 * Keeps the hybris administration console settings in static fields that every handler shares,
 * loaded from the plugin's preference store. Subclasses call refreshHybrisConnection() before a
 * command so that changed preferences are reloaded and passed to HybrisConnector.
 */
package com.epam.yplugin.impex;

import com.epam.yplugin.Activator;
import com.epam.yplugin.preferences.HybrisPreferenceChangeListener;
import com.epam.yplugin.utils.HybrisConnector;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Handle all commands related with Hybris server.
 * 
 *
 */
public abstract class HybrisCommandHandler extends AbstractHandler {
	private static String hostname;
	private static String username;
	private static String password;
	
	public HybrisCommandHandler() {
		// Fetch server settings when constructing the command handler
		if("".equals(hostname) || "".equals(username) || "".equals(password)) {
			MessageDialog.openWarning(null, "hybris", HybrisCommandMessages.Error_ServerConfigNotSet);
		} else {
			fetchCurPreferenceInfo();
		}
	}
	
	/**
	 * Refresh the server connection info
	 */
	protected void refreshHybrisConnection() {
		if (HybrisPreferenceChangeListener.isPreferenceUpdated()) {				
			fetchCurPreferenceInfo();
			
			HybrisConnector.refreshConfiguration(hostname, username, password);
			// Clearing the flag makes later calls skip the reload until the preferences change
			// again.
			HybrisPreferenceChangeListener.setPreferenceUpdated(false);
		}
	}
	
	protected void fetchCurPreferenceInfo() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		hostname = store.getString("hacHostnamePreference");
		username = store.getString("hacUsernamePreference");
		password = store.getString("hacPasswordPreference");
	}
	
	protected String getHostname() {
		return hostname;
	}
	
	protected String getUsername() {
		return username;
	}
	
	protected String getPassword() {
		return password;
	}
}
