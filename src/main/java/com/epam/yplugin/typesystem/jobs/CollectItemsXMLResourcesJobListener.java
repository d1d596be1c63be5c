/*
 * Links the collect job to the parse job: after an OK run it reads the collected deque from the
 * job property and schedules parsing. A null or empty result schedules nothing, so the previously
 * parsed data stays in place.
 */
package com.epam.yplugin.typesystem.jobs;

import com.epam.yplugin.typesystem.TypeSystemJobsScheduler;

import java.util.Deque;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class CollectItemsXMLResourcesJobListener extends JobChangeAdapter {

    @SuppressWarnings("unchecked")
    @Override
    public void done(IJobChangeEvent event) {
        // Canceled and failed runs end with a non-OK status and are ignored here.
        if (event.getResult().isOK()) {
            Deque<IResource> result = (Deque<IResource>) event.getJob().getProperty(CollectItemsXMLResourcesJob.COLLECT_RESOURCE_RESULT_QUALIFIER_KEY);
            if (CollectionUtils.isNotEmpty(result)) {
                TypeSystemJobsScheduler.scheduleItemsParse(result);
            }
        }
    }
}
