/*
 * Job listener whose completion callback does nothing, so registering it changes no result.
 */
package com.epam.yplugin.typesystem.jobs;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class ParseResourcesJobListener extends JobChangeAdapter {
    @Override
    public void done(IJobChangeEvent event) {
        // no-op
    }
}
