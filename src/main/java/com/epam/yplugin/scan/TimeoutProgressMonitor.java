package com.epam.yplugin.scan;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Wraps a progress monitor and reports it as canceled once timeoutMillis have passed since
 * beginTask, or whenever the wrapped monitor is canceled.
 */
public class TimeoutProgressMonitor extends ProgressMonitorWrapper implements IProgressMonitor {

	private long timeoutMillis;
	/**
	 * Zero until beginTask runs, so isCanceled already returns true before any task begins.
	 */
	private long deadline;

	public TimeoutProgressMonitor(IProgressMonitor monitor, long timeoutMillis) {
		super(monitor);
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask(name, totalWork);
		// For example, a 5000 ms timeout begun at time T reports canceled from T + 5000 onward.
		this.deadline = System.currentTimeMillis() + timeoutMillis;
	}

	@Override
	public boolean isCanceled() {
		return (deadline <= System.currentTimeMillis()) || super.isCanceled();
	}
}
