/*
 * Runs the extension import command from the workbench. It finds the workspace project named
 * config, takes the localextensions.xml file inside it, and runs a progress runnable that turns
 * that file into project records through HybrisProjectsBuildAnalyzer. The runnable then passes the
 * records to a ProjectImporter inside a background Job, so the workspace changes happen after the
 * runnable has returned. Failures end in a message dialog, a printed stack trace or a Job status.
 */
package com.epam.yplugin.extensionloader;

import com.epam.yplugin.impex.HybrisCommandMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExtensionLoaderCommandHandler extends AbstractHandler{

	private static final String LOC_EXT_FILE_NAME = "localextensions.xml";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        
		// A CoreException here comes from opening the config project; its status message is shown
		// to the user and the handler still returns normally.
		try {
			refreshLoadedExtensions(window);
		} catch (CoreException e) {
			e.printStackTrace();
			MessageDialog.openError(window.getShell(), HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title, e.getStatus().getMessage());
		}
		
		return null;
	}
	
	public void refreshLoadedExtensions(IWorkbenchWindow window) throws CoreException {
		String configProjectName = "config";
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(configProjectName);
		
		// Without a config project nothing is analysed and the user only gets a warning.
		if (project.exists()) {
			// The config project is opened before its file is located; a failure here raises the
			// CoreException handled in execute.
			project.open(null);
			File localextensionFile = project.getFile(LOC_EXT_FILE_NAME).getLocation().toFile();
			try {
				// The runnable is forked off the UI thread and may be cancelled. It returns once
				// the import Job is scheduled, so the information message below can appear before
				// the projects are actually imported.
				window.run(true, true, getRunnableProgress(localextensionFile));
				MessageDialog.openInformation(window.getShell(), HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title, HybrisCommandMessages.ExtensionLoaderCmd_LOADED_MSG);
			} catch (InvocationTargetException | InterruptedException e) {
				e.printStackTrace();
				// An InvocationTargetException wraps the real failure from the runnable, so its
				// cause is shown when present; an interruption is shown as it is.
				Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
				MessageDialog.openError(window.getShell(), HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title, cause.toString());
			}
			
		} else {
			MessageDialog.openWarning(window.getShell(), HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title, HybrisCommandMessages.ExtensionLoaderCmd_NOFILE_MSG);
		}
	}
	
	private IRunnableWithProgress getRunnableProgress(File localextensionFile) {
		// The analysis uses the runnable's monitor, while the Job below receives its own monitor
		// from the Jobs framework when it runs.
		return (monitor) -> {
			HybrisProjectsBuildAnalyzer hybrisProjectsBuildAnalyzer = new HybrisProjectsBuildAnalyzer(monitor);
			Collection<ProjectRecord> records = hybrisProjectsBuildAnalyzer.getProjectRecords(localextensionFile);
			// Copied into a List<Object> to fit ProjectImporter's constructor; the order is
			// whatever order the analyzer's collection iterates in.
			List<Object> projectsToImport = new ArrayList<>(records);
			ProjectImporter projectImporter = new ProjectImporter(projectsToImport);
			
			Job job = new Job("refreshWorkspace") {
				@Override
	            protected IStatus run(IProgressMonitor monitor) {
	                try {
						projectImporter.run(monitor);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						Throwable cause = e.getCause() != null ? e.getCause() : e;
						// The error status carries the package name as the plug-in id and the
						// unwrapped cause, so the Jobs framework can report it.
						return new Status(IStatus.ERROR, ExtensionLoaderCommandHandler.class.getPackage().getName(), cause.toString(), cause);
					} catch (InterruptedException e) {
						// Setting the interrupt flag again keeps the interruption visible, and the
						// Job ends as cancelled rather than failed.
						Thread.currentThread().interrupt();
						return Status.CANCEL_STATUS;
					}
	                return Status.OK_STATUS;
	            }
			 };
	         job.schedule();
		};
	}

}
