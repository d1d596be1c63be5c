/*
 * Imports project records into the workspace as a progress runnable. For each record it loads the
 * .project description. When no workspace project has that description's name, it creates and
 * opens one and, if the classpathPreference preference is set, adds project references for the
 * record's dependencies to its Java build path. A failure on one project does not stop the rest;
 * the first CoreException is rethrown, wrapped, once the loop ends.
 */
package com.epam.yplugin.extensionloader;

import com.epam.yplugin.Activator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ProjectImporter implements IRunnableWithProgress {

	private static final int TOTAL_WORK = 10;
	private List<Object> projects;

	public ProjectImporter(List<Object> projectsToImport) {
		this.projects = projectsToImport;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Ten work units per entry, so three entries give a total of 30; entries that are not
		// ProjectRecord return before reporting work.
		monitor.beginTask("Importing projects", projects.size() * TOTAL_WORK);
		CoreException failure = null;
		for (Object projectRecord : projects) {
			try {
				// A failure on one project is printed, and the remaining projects are still
				// imported. The first failure is reported once all have been tried.
				openProject(projectRecord, workspace, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			// Wrapping in InvocationTargetException fits the IRunnableWithProgress contract, and
			// the caller unwraps the cause.
			throw new InvocationTargetException(failure);
		}
	}

	private void openProject(Object projectRecord, IWorkspace workspace, IProgressMonitor monitor) throws CoreException {
		if (!(projectRecord instanceof ProjectRecord)) {
			return;
		}
		// Work is reported before the import, so a failing project still advances the monitor.
		monitor.worked(TOTAL_WORK);
		IPath path = ((ProjectRecord) projectRecord).getProjectPath();
		IProjectDescription description = workspace.loadProjectDescription(path);

		// The workspace project name comes from the .project description, not the folder name; an
		// existing project with that name is left untouched, including its classpath.
		IProject project = workspace.getRoot().getProject(description.getName());
		if (!project.exists()) {
			project.create(description, monitor);
			project.open(monitor);
			if (Activator.getDefault().getPreferenceStore().getBoolean("classpathPreference")) {
				addToClasspath(project, monitor, (ProjectRecord) projectRecord);
			}
		}
	}

	private void addToClasspath(IProject project, IProgressMonitor monitor, ProjectRecord projectRecord)
			throws JavaModelException {
		try {
			IJavaProject javaProject = JavaCore.create(project);

			// Mutable copy of the raw classpath; the set of its paths is taken once, before any
			// new entry is added.
			List<IClasspathEntry> classpathEntries = new LinkedList<>(Arrays.asList(javaProject.getRawClasspath()));
			Set<IPath> classpathEntriesPaths = classpathEntries.stream().map(e -> e.getPath())
					.collect(Collectors.toSet());

			projectRecord.getDependencies().forEach(dependency -> {
				// Each dependency name becomes a root-relative project path, e.g. "core" gives a
				// project entry for /core, which is skipped if already on the classpath. Records
				// with a parsed extensioninfo.xml always list config and platform, so those two
				// are added as well.
				IPath path = new Path(File.separator + dependency);
				if (!classpathEntriesPaths.contains(path)) {
					IClasspathEntry moduleEntry = JavaCore.newProjectEntry(path);
					classpathEntries.add(moduleEntry);
				}
			});

			// The whole classpath is written back in one call.
			javaProject.setRawClasspath(classpathEntries.stream().toArray(IClasspathEntry[]::new), monitor);
		} catch (CoreException e) {
			// Classpath errors are printed and swallowed, so they never count as an import failure
			// in run.
			e.printStackTrace();
		}
	}

}
