package com.epam.yplugin.scan;

import java.util.Deque;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

import com.epam.yplugin.cache.JobRunner;

/**
 * When a job ends with an OK status, reads its RESOURCES_PROPERTY as a Deque and passes it to
 * JobRunner.scheduleParseItemsJob. Failed or canceled results, and a null or empty deque, schedule
 * nothing.
 */
public class CollectResultsListener extends JobChangeAdapter {

	@Override
	public void done(IJobChangeEvent event) {
		if (event.getResult().isOK()) {
			Job finishedJob = event.getJob();
			Deque foundResources = (Deque) finishedJob
					.getProperty(CollectResourcesJob.RESOURCES_PROPERTY);
			if (CollectionUtils.isNotEmpty(foundResources)) {
				JobRunner.scheduleParseItemsJob(foundResources);
			}
		}
	}

}
