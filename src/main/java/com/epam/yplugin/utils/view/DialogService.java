/*
 * Opens an Eclipse error dialog for a throwable, listing each frame of the current thread's stack
 * as a child status tagged with the caller's package name.
 */
package com.epam.yplugin.utils.view;

import java.util.Arrays;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public class DialogService {

    public static void showErrorDialog(String title, Throwable e, Object caller) {
        String packageName = caller.getClass().getPackage().getName();
        // Frames come from the thread calling this method, not from e, so the details show where
        // the dialog was opened.
        Status[] traceStatuses = Arrays.stream(Thread.currentThread().getStackTrace())
                .map(stackTraceElement -> new Status(Status.ERROR, packageName, stackTraceElement.toString()))
                .toArray(Status[]::new);

        MultiStatus status = new MultiStatus(packageName, Status.ERROR, traceStatuses, e.getMessage(), e);
        ErrorDialog.openError(Display.getCurrent().getActiveShell(), title, title, status);
    }

}
