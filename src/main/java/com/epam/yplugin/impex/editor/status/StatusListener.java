/*
 * Callback through which configuration blocks report a new IStatus.
 */
package com.epam.yplugin.impex.editor.status;

import org.eclipse.core.runtime.IStatus;

public interface StatusListener {
	void statusChanged(IStatus newStatus);
}
