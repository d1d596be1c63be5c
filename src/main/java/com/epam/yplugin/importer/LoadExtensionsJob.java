/*
 * Workspace job that runs a ProjectImporter with the job's progress monitor and turns its checked
 * failures into an error status.
 */
package com.epam.yplugin.importer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class LoadExtensionsJob extends Job{

	private final ProjectImporter task;
	
	LoadExtensionsJob(LoadExtensionsHandler loadExtensionsHandler, String name , ProjectImporter task) {
		super(name);
		this.task = task;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// InvocationTargetException and InterruptedException become an ERROR status carrying
			// the exception, so the job framework reports the failure.
			task.run(monitor);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
			return new Status(IStatus.ERROR, LoadExtensionsJob.class.getName(), "Project import failed", e);
		}
		// OK is returned only when the importer completes; failures are printed and reported as errors.
		return Status.OK_STATUS;
	}

}
