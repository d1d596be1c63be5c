/*
 * Background system job that parses every resource in the deque stored under
 * RESULT_ITEMS_PROPERTY_KEY into one TypeSystemBuilder. It then hands the built types and
 * collections to the TypeSystemCache singleton. The monitor is wrapped in a TimeoutProgressMonitor
 * with a 60-second limit, but cancellation is checked only once, before parsing starts. Once the
 * loop begins, every resource is parsed. A resource that fails to parse is logged by name and
 * skipped, so the cache is built from the rest. The job relies on scheduleItemsParse having set
 * the property before scheduling it.
 */
package com.epam.yplugin.typesystem.jobs;

import com.epam.yplugin.typesystem.TypeSystemBuilder;
import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.TypeSystemModel;

import java.util.Deque;

import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class ParseResourcesJob extends Job {

    private static final SimpleLog LOG = new SimpleLog(ParseResourcesJob.class.getName());

    private static final String TASK_NAME = "Parsing items.xml resources during internal job run";
    private static final String JOB_NAME = ParseResourcesJob.class.getName();
    private static final String RESOURCE_QUALIFIER = "resources";

    public static final QualifiedName RESULT_ITEMS_PROPERTY_KEY = new QualifiedName(JOB_NAME, RESOURCE_QUALIFIER);

    /**
     * Sixty seconds in milliseconds.
     */
    private static final long PARSE_RESOURCES_JOB_TIMEOUT = 60 * 1000;
    private static final int TOTAL_WORK = 100;

    public ParseResourcesJob() {
        super(JOB_NAME);
        setSystem(true);
    }

    protected final IStatus run(IProgressMonitor monitor) {
        try {
            // The property is kept, so a rerun scheduled while this run went on parses the deque
            // that was handed over last.
            internalRun(SubMonitor.convert(new TimeoutProgressMonitor(monitor, PARSE_RESOURCES_JOB_TIMEOUT)));
        } finally {
            // Runs even when OperationCanceledException leaves the method; the job framework
            // reports that exception as a canceled run rather than OK.
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    @SuppressWarnings("unchecked")
    private void internalRun(IProgressMonitor monitor) {
        try {
            checkIfCanceled(monitor);
            monitor.beginTask(TASK_NAME, TOTAL_WORK);
            Deque<IResource> resources = getCollectResourceJobResult();
            TypeSystemBuilder itemGraphBuilder = new TypeSystemBuilder();
            for (IResource resource : resources) {
                tryToAppendItemsFromResource(itemGraphBuilder, resource);
                // Integer division spreads the 100 units: 3 resources add 33 each, so 99 units are
                // reported, and more than 100 resources add 0 each.
                monitor.worked(resources.size() > 0 ? TOTAL_WORK / resources.size() : 0);
            }
            TypeSystemModel typeSystemData = itemGraphBuilder.getTypeSystemData();
            TypeSystemCache cache = TypeSystemCache.getInstance();
            // Only the combined result of this run reaches the cache, so any file that failed to
            // parse adds nothing to it.
            cache.setTypes(typeSystemData.getTypes());
            cache.setCollections(typeSystemData.getCollections());
        } finally {
            monitor.done();
        }
    }

    private void tryToAppendItemsFromResource(TypeSystemBuilder itemGraphBuilder, IResource resource) {
        try {
            itemGraphBuilder.appendItemsFromResource(resource);
        } catch (Exception exc) {
            // Catching Exception per resource keeps one malformed file from ending the loop. Only
            // the name is logged, not the cause.
            LOG.error("Could not unmarshall xml file: " + resource.getName());
        }
    }

    @SuppressWarnings("unchecked")
    private Deque<IResource> getCollectResourceJobResult() {
        return (Deque<IResource>) getProperty(ParseResourcesJob.RESULT_ITEMS_PROPERTY_KEY);
    }

    private void checkIfCanceled(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
}
