package com.epam.yplugin.impex.editor.wizards;

import org.eclipse.core.runtime.IStatus;

/**
 * Listener notified when a status changes.
 */
public interface IStatusChangeListener {

	/**
	 * This method takes an {@link IStatus} and carries out specific status
	 * handling.
	 * 
	 * @param status
	 *            Takes status object as a parameter.
	 */
	void statusChanged(IStatus status);

}
