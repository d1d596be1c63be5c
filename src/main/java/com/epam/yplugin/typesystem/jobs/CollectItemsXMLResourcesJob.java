/*
 * Background system job that walks the whole workspace with one reused
 * ItemsXMLResourceProxyVisitor. It publishes the matched resources as a job property under
 * COLLECT_RESOURCE_RESULT_QUALIFIER_KEY, and the listener reads them from there once the run ends.
 * Because the job and its visitor live across runs, each run resets both before it walks.
 */
package com.epam.yplugin.typesystem.jobs;

import com.epam.yplugin.constants.JobConstants;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CollectItemsXMLResourcesJob extends Job {

    private static final String RESOURCES = "resources";

    private static final String JOB_NAME = CollectItemsXMLResourcesJob.class.getSimpleName();

    /**
     * Public because the collect listener reads the result through it. Its qualifier is the simple
     * class name.
     */
    public static final QualifiedName COLLECT_RESOURCE_RESULT_QUALIFIER_KEY = new QualifiedName(JOB_NAME, RESOURCES);

    private ItemsXMLResourceProxyVisitor visitor;

    public CollectItemsXMLResourcesJob() {
        super(JOB_NAME);
        this.visitor = new ItemsXMLResourceProxyVisitor();
        setSystem(true);
    }

    protected final IStatus run(IProgressMonitor monitor) {
        try {
            // Clearing first means a failed walk leaves an empty result, not the previous run's.
            // The visitor reuses one deque; the scheduler hands the parse job a copy of it.
            clearPreviousResult();
            internalRun();
        } catch (CoreException exc) {
            // The run returns ERROR rather than OK, so the listener schedules no parse for a
            // failed walk.
            cancel();
            return new Status(IStatus.ERROR, "com.epam.yplugin", IStatus.ERROR, "Cannot collect items.xml resources", exc);
        }
        return Status.OK_STATUS;
    }

    private void internalRun() throws CoreException {
        // The walk descends as long as visit returns true. The property then holds the visitor's
        // own deque, not a copy.
        getWorkspaceRoot().accept(visitor, IResource.NONE);
        setProperty(COLLECT_RESOURCE_RESULT_QUALIFIER_KEY, visitor.getResult());
    }

    private void clearPreviousResult() {
        setProperty(COLLECT_RESOURCE_RESULT_QUALIFIER_KEY, JobConstants.EMPTY_DEQUE);
        visitor.clearResult();
    }

    /**
     * Protected and not final, so a subclass can supply another root to walk.
     */
    protected IWorkspaceRoot getWorkspaceRoot() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }
}
