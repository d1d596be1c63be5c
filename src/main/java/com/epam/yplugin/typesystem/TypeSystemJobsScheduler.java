/*
 * Runs the two-stage type-system refresh: a search job collects items.xml resources, and its
 * listener passes the result back here to start a parse job. Both jobs and their listeners are
 * single static instances shared by every caller. Each schedule call therefore cancels the pending
 * or running run of the same job before it schedules that job again.
 */
package com.epam.yplugin.typesystem;

import com.epam.yplugin.typesystem.jobs.CollectItemsXMLResourcesJob;
import com.epam.yplugin.typesystem.jobs.CollectItemsXMLResourcesJobListener;
import com.epam.yplugin.typesystem.jobs.ParseResourcesJob;
import com.epam.yplugin.typesystem.jobs.ParseResourcesJobListener;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.resources.IResource;

public class TypeSystemJobsScheduler {

    private static final CollectItemsXMLResourcesJob COLLECT_RESOURCES_JOB = new CollectItemsXMLResourcesJob();
    private static final CollectItemsXMLResourcesJobListener COLLECT_RESOURCES_JOB_LISTENER = new CollectItemsXMLResourcesJobListener();

    private static final ParseResourcesJob PARSE_RESOURCES_JOB = new ParseResourcesJob();
    private static final ParseResourcesJobListener PARSE_RESOURCES_JOB_LISTENER = new ParseResourcesJobListener();

    public static void scheduleItemsSearch() {
        // Cancel drops a run that is still waiting and flags a running one to stop. The same
        // instance is then queued again.
        COLLECT_RESOURCES_JOB.cancel();
        COLLECT_RESOURCES_JOB.schedule();
        COLLECT_RESOURCES_JOB.addJobChangeListener(COLLECT_RESOURCES_JOB_LISTENER);
    }

    /**
     * A copy of the deque is handed to the parse job as a job property, and the parse job reads it
     * from there; the next search empties the original.
     */
    public static void scheduleItemsParse(Deque<IResource> resources) {
        PARSE_RESOURCES_JOB.cancel();
        PARSE_RESOURCES_JOB.setProperty(ParseResourcesJob.RESULT_ITEMS_PROPERTY_KEY, new ArrayDeque<>(resources));
        PARSE_RESOURCES_JOB.schedule();
        PARSE_RESOURCES_JOB.addJobChangeListener(PARSE_RESOURCES_JOB_LISTENER);
    }
}
