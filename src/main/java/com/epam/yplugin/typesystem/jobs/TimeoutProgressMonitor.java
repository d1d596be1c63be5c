/*
 * Progress monitor wrapper that reports itself canceled once a fixed number of milliseconds has
 * passed since beginTask; before that it defers to the wrapped monitor's cancel flag.
 */
package com.epam.yplugin.typesystem.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

public class TimeoutProgressMonitor extends ProgressMonitorWrapper implements IProgressMonitor {

    private long timeout;

    private long endTime;

    public TimeoutProgressMonitor(IProgressMonitor monitor, long timeout) {
        super(monitor);
        this.timeout = timeout;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        super.beginTask(name, totalWork);
        this.endTime = System.currentTimeMillis() + this.timeout;
    }

    @Override
    public boolean isCanceled() {
        // Before beginTask runs, endTime is still 0 and lies in the past, so the monitor reads as
        // canceled until a task begins.
        if (endTime <= System.currentTimeMillis()) {
            return true;
        }
        return super.isCanceled();
    }
}
