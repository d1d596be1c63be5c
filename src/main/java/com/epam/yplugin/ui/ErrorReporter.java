/*
 * Opens an Eclipse error dialog whose details list each frame of the calling thread's stack as a
 * child ERROR status, under a MultiStatus carrying the throwable's message.
 */
package com.epam.yplugin.ui;

import java.util.Arrays;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public class ErrorReporter {

    public static void report(final String title, final Throwable t, final Object anyObject) {
        // The plugin id is the package name of anyObject's class.
        final String pluginName = anyObject.getClass().getPackage().getName();
        final Status[] statusLines = Arrays
                .stream(Thread.currentThread().getStackTrace())
                .map(l -> new Status(Status.ERROR, pluginName, l.toString()))
                .toArray(Status[]::new);
        final MultiStatus status = new MultiStatus(pluginName, Status.ERROR, statusLines, t.getMessage(), t);
        // Display.getCurrent() is null off the SWT UI thread, so this must be called there.
        ErrorDialog.openError(Display.getCurrent().getActiveShell(), title, title, status);
    }
}
