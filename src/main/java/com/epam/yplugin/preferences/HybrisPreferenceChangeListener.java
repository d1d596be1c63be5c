/*
 * Handles preference change events for the three hAC connection keys (hostname, username and
 * password) by writing the new value, as a string, into the plug-in's preference store. It then
 * raises a static flag that is shared by every listener instance. Other code reads that flag
 * through isPreferenceUpdated and clears it through setPreferenceUpdated.
 */
package com.epam.yplugin.preferences;

import com.epam.yplugin.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class HybrisPreferenceChangeListener implements IPropertyChangeListener {
	
	/**
	 * Indicates whether one of the hAC preferences was changed.
	 */
	private static boolean isPreferenceUpdated = false;
	
	/**
	 * If there is user's actions on edit field of HybrisPreferencePage, save new value to 
	 * preference store.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		// Keys other than these three match no case and fall through, so the flag keeps its
		// current value.
		switch (event.getProperty()) {
			case "hacHostnamePreference":
				preferenceStore.setValue(
						"hacHostnamePreference", 
						event.getNewValue().toString()
				);
				setPreferenceUpdated(true);
				break;
			case "hacUsernamePreference":
				preferenceStore.setValue(
						"hacUsernamePreference", 
						event.getNewValue().toString()
				);
				setPreferenceUpdated(true);
				break;
			case "hacPasswordPreference":
				preferenceStore.setValue(
						"hacPasswordPreference", 
						event.getNewValue().toString()
				);
				setPreferenceUpdated(true);
				break;
		}
	}
	
	/**
	 * The flag is static, so setting it here affects every instance of the listener.
	 */
	public static void setPreferenceUpdated(boolean preferenceUpdated) {
		HybrisPreferenceChangeListener.isPreferenceUpdated = preferenceUpdated;
	}
	
	public static boolean isPreferenceUpdated() {
		return HybrisPreferenceChangeListener.isPreferenceUpdated;
	}
	
}
