/*
 * Command handler that reads localextensions.xml from the workspace project named config, collects
 * the extension projects it lists and schedules a background job to import them. execute runs
 * loadExtensions and shows any CoreException in an error dialog. Collection runs in the window's
 * progress context, while the import happens later in LoadExtensionsJob. The success message
 * therefore appears once collection and scheduling finish, not after the import.
 */
package com.epam.yplugin.importer;

import com.epam.yplugin.impex.HybrisCommandMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class LoadExtensionsHandler extends AbstractHandler{

	private static final String LOCAL_EXTENSIONS_FILE_NAME = "localextensions.xml";;

	@Override
	public Object execute(ExecutionEvent event) {
		IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		try {
			loadExtensions(workbenchWindow);
		} catch (CoreException e) {
			e.printStackTrace();
			MessageDialog.openError(workbenchWindow.getShell(), HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title, String.valueOf(e.getMessage()));
		}
		return null;
	}

	/**
	 * @param win the active workbench window
	 * @throws CoreException 
	 */
	public void loadExtensions(IWorkbenchWindow win) throws CoreException {
		IProject configProject = ResourcesPlugin.getWorkspace().getRoot().getProject("config");
		if(configProject.exists()) {
			// open can throw CoreException, which propagates to execute and is shown there as an
			// error dialog.
			configProject.open(null);
			IFile localExtensionsFile = configProject.getFile(LOCAL_EXTENSIONS_FILE_NAME);
			File file = localExtensionsFile.getLocation().toFile();
			try {
				// Runs the task forked from the UI thread and lets the user cancel it; exceptions
				// thrown inside the task arrive wrapped in InvocationTargetException.
				win.run(true, true, createLoadTask(file));
				MessageDialog.openInformation(win.getShell(),HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title,HybrisCommandMessages.ExtensionLoaderCmd_LOADED_MSG);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				MessageDialog.openError(win.getShell(), HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title, String.valueOf(e.getTargetException().getMessage()));
			} catch (InterruptedException e) {
				// The user canceled the operation; nothing was loaded.
				e.printStackTrace();
			}
		}else {
			MessageDialog.openWarning(win.getShell(), HybrisCommandMessages.CommandMessage_ExtenstionLoader_Title, HybrisCommandMessages.ExtensionLoaderCmd_NOFILE_MSG);
		}
		
	}

	/**
	 * Uses the progress monitor supplied by win.run. The collected projects are copied into a list
	 * and handed to the importer inside a job, which is scheduled but not awaited.
	 */
	private IRunnableWithProgress createLoadTask(File file) {
		return monitor -> {
				Collection<ExtensionProject>  projects = new ExtensionFileCollector(monitor).collectExtensions(file);
				List<ExtensionProject> projectList = new ArrayList<>(projects);
				ProjectImporter projectImporter = new ProjectImporter(projectList);
				Job refreshWorkspace = new LoadExtensionsJob(this,"refreshWorkspace",projectImporter);
				refreshWorkspace.schedule();
		};
	}
	
}
