/*
 * Restarts two shared background jobs: the resource collection job, and the job that parses a
 * given deque of resources. Each is cancelled, scheduled again and given its listener.
 */
package com.epam.yplugin.cache;

import com.epam.yplugin.scan.CollectResourcesJob;
import com.epam.yplugin.scan.CollectResultsListener;
import com.epam.yplugin.scan.EmptyJobListener;
import com.epam.yplugin.scan.ParseItemsJob;

import java.util.Deque;

public class JobRunner {
	
	private static final CollectResourcesJob itemsJob = new CollectResourcesJob();
	private static final CollectResultsListener itemsJobListener = new CollectResultsListener();
	private static final ParseItemsJob parseItemsJob = new ParseItemsJob();
	private static final EmptyJobListener parseItemsJobListener = new EmptyJobListener();
		
	public static void startItemsJob(){
		itemsJob.cancel();
		itemsJob.schedule();
		itemsJob.addJobChangeListener(itemsJobListener);
	}

	public static void scheduleParseItemsJob(Deque input){
		parseItemsJob.cancel();
		// The deque reaches the job as a property and replaces any input from an earlier schedule.
		parseItemsJob.setProperty(ParseItemsJob.RESOURCES_PROPERTY, input);
		parseItemsJob.schedule();
		parseItemsJob.addJobChangeListener(parseItemsJobListener);
}
}
