package com.epam.yplugin.scan;

import com.epam.yplugin.constants.PendingJobs;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A background system job that walks the workspace with an ItemsXmlVisitor and publishes the files
 * it finds as the job property RESOURCES_PROPERTY. Each run first sets that property to
 * PendingJobs.pendingJobs and clears the visitor's deque, so results from a previous run do not
 * carry over. A CoreException during the walk cancels the job and returns an error status instead
 * of OK.
 */
public class CollectResourcesJob extends Job {

	private static final String RESOURCES_NAME = "resources";
	private static final String JOB_NAME = CollectResourcesJob.class.getSimpleName();
	public static final QualifiedName RESOURCES_PROPERTY = new QualifiedName(JOB_NAME, RESOURCES_NAME);

	private ItemsXmlVisitor collector = new ItemsXmlVisitor();

	public CollectResourcesJob() {
		super(JOB_NAME);
		// Marks the job as a system job, which Eclipse normally keeps out of the user-facing
		// progress view.
		setSystem(true);
	}

	@Override
	protected final IStatus run(IProgressMonitor progressMonitor) {
		try {
			reset();
			collectResources();
		} catch (CoreException e) {
			cancel();
			return new Status(IStatus.ERROR, "com.epam.yplugin", IStatus.ERROR, "Cannot collect items.xml resources", e);
		}
		return Status.OK_STATUS;
	}

	private void collectResources() throws CoreException {
		getWorkspaceRoot().accept(collector, IContainer.NONE);
		// Publishes the visitor's own deque rather than a copy, and reset clears that same object
		// at the start of the next run.
		setProperty(RESOURCES_PROPERTY, collector.getFoundResources());
	}

	private void reset() {
		setProperty(RESOURCES_PROPERTY, PendingJobs.pendingJobs);
		collector.clearFoundResources();
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

}
