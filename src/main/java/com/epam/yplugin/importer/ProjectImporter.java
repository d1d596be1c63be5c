/*
 * Imports the tree nodes picked in the wizard into the workspace as Eclipse projects, inside a
 * progress operation. For each ExtensionProject, importProject loads its .project description and
 * creates and opens a project of that name when none exists. When a preference is set, it then
 * adds a source classpath entry for each required extension. Other node kinds, such as grouping
 * folders, are skipped. CoreExceptions are caught per element, and the first one is wrapped in
 * InvocationTargetException for the wizard.
 */
package com.epam.yplugin.importer;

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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ProjectImporter implements IRunnableWithProgress {
	private static final int workPerProject = 10;
	private List projects;

	public ProjectImporter(List projects) {
		this.projects = projects;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Example: three elements give 30 units. Only extension elements report work, so with
		// group nodes in the list the bar ends short.
		monitor.beginTask("Importing projects", projects.size() * workPerProject);
		// A failing project does not stop the others; the first failure is reported at the end.
		CoreException failure = null;
		for (Object element : projects) {
			try {
				importProject(element, workspace, monitor);
			} catch (CoreException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw new InvocationTargetException(failure);
		}
	}

	private void importProject(Object element, IWorkspace workspace, IProgressMonitor monitor) throws CoreException {
		if (element instanceof ExtensionProject) {
			// Work is reported before loading, so a project that fails still counts toward
			// progress.
			monitor.worked(workPerProject);
			IProjectDescription description = workspace.loadProjectDescription(((ExtensionProject) element).getProjectFile());
			IProject project = workspace.getRoot().getProject(description.getName());
			// An existing project with the same name is left as it is, classpath included.
			if (!project.exists()) {
				project.create(description, monitor);
				project.open(monitor);
				// The classpath step runs only for newly created projects and only when this
				// preference is true.
				if (Activator.getDefault().getPreferenceStore().getBoolean("classpathPreference")) {
					includeSourceFolders(project, monitor, (ExtensionProject) element);
				}
			}
		}
	}

	private void includeSourceFolders(IProject project, IProgressMonitor monitor, ExtensionProject extensionProject) {
		try {
			IJavaProject javaProject = (IJavaProject) project.getNature(JavaCore.NATURE_ID);
			// Copied into a LinkedList because the list from Arrays.asList is fixed-size and
			// entries are appended below.
			List<IClasspathEntry> entries = new LinkedList<>(Arrays.asList(javaProject.getRawClasspath()));
			// The set holds only the paths present before this loop, so a path that is already on
			// the classpath is not added again.
			Set existingPaths = entries.stream().map(IClasspathEntry::getPath).collect(Collectors.toSet());
			extensionProject.getRequiredExtensions().forEach((name) -> {
				// Example: platform becomes the path /platform, a workspace-root path that names a
				// project.
				Path path = new Path(File.separator + name);
				if (!existingPaths.contains(path)) {
					entries.add(JavaCore.newSourceEntry(path));
				}

			});
			javaProject.setRawClasspath(entries.stream().toArray((size) -> {
				return new IClasspathEntry[size];
			}), monitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}
}
