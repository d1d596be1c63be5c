package com.epam.yplugin.scan;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Job listener that takes no action when a job is done.
 */
public class EmptyJobListener extends JobChangeAdapter {

	/**
	 * Ignores every outcome, including errors and cancellation.
	 */
	@Override
	public void done(IJobChangeEvent event) {
	}

}
