package com.epam.yplugin.utils;

import com.epam.yplugin.exception.WorkspaceClassLoaderException;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * This is a base class of internal classloader used to load classes located in
 * Eclipse workspace projects.
 * 
 */
public class WorkspaceClassLoader extends URLClassLoader {

	private static final String JAR_SUFFIX = ".jar";

	/**
	 * An empty authority, so the whole location stays the path: "file:////ws" on Unix-like
	 * systems, "file:///C:/ws" on Windows.
	 */
	private static final String FILE_PREFIX = "file:///";

	private WorkspaceClassLoader(URL[] urls) {
		super(urls);
	}

	/**
	 * Creates new classloader that contains workspace classpath. Classloader
	 * is capable to load classes located in projects, external jars and
	 * classes.
	 * 
	 * @return new instance of internal workspace classloader
	 */
	public static WorkspaceClassLoader createNewInstance() {
		try {
			Deque<IResource> resources = SpringResourceUtils.getInstance()
					.findSpringResourcesInWorkspace();

			// A set adds a path shared by several resources or projects only once. HashSet has no
			// fixed order, so the loader's search order follows no classpath order.
			Set<String> urlSet = new HashSet<>();
			for (IResource resource : resources) {
				IProject project = resource.getProject();
				urlSet.addAll(getClassPathsFromProject(project));
			}

			return new WorkspaceClassLoader(getArrayFromSet(urlSet));
		} catch (Throwable e) {
			throw new WorkspaceClassLoaderException(e);
		}
	}

	private static URL[] getArrayFromSet(Set<String> urlSet)
			throws MalformedURLException {
		List<String> urlList = new ArrayList<>(urlSet);

		URL[] urls = new URL[urlList.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = new URL(urlList.get(i));
		}
		return urls;
	}

	/**
	 * Each non-null location of the entry is added to the set: output location, source attachment
	 * path, source attachment root and entry path.
	 */
	private static void populateClassPathList(Set<String> classPaths,
			String projectbaseDir, IClasspathEntry[] classPathEntries, int i) {
		IClasspathEntry iClasspathEntry = classPathEntries[i];

		if (iClasspathEntry.getOutputLocation() != null) {
			classPaths.add(getClassPath(projectbaseDir,
					iClasspathEntry.getOutputLocation()));
		}
		if (iClasspathEntry.getSourceAttachmentPath() != null) {
			classPaths.add(getClassPath(projectbaseDir,
					iClasspathEntry.getSourceAttachmentPath()));
		}
		if (iClasspathEntry.getSourceAttachmentRootPath() != null) {
			classPaths.add(getClassPath(projectbaseDir,
					iClasspathEntry.getSourceAttachmentRootPath()));
		}
		if (iClasspathEntry.getPath() != null) {
			classPaths.add(
					getClassPath(projectbaseDir, iClasspathEntry.getPath()));
		}
	}

	private static String getClassPath(String projectBaseDir, IPath path) {
		// Workspace paths begin with a project name; resolved library paths outside the
		// workspace are file system locations and get no project folder in front.
		String baseDir = path.getDevice() == null && path.segmentCount() > 0
				&& ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)).exists()
						? projectBaseDir : FILE_PREFIX;
		// URLClassLoader opens URLs that end in "/" as directories and all others as jar files.
		// That is why only non-jar paths get the trailing slash.
		if (path.makeAbsolute().toString().endsWith(JAR_SUFFIX)) {
			return baseDir + path.makeAbsolute();
		} else {
			return baseDir + path.makeAbsolute() + "/";
		}
	}

	private static String getProjectBaseDir(IProject project) {
		String fullLocation = project.getLocation().toString();
		// This cuts the project folder name and its separator off the location. Example:
		// "/ws/proj" for project "proj" gives 8 - 4 - 1 = 3, so "/ws". It assumes the folder has
		// the same name as the project.
		int lastIndex = fullLocation.length() - project.getName().length() - 1;
		return FILE_PREFIX + fullLocation.substring(0, lastIndex);
	}

	private static Set<String> getClassPathsFromProject(IProject project)
			throws CoreException, JavaModelException {
		Set<String> classPaths = new HashSet<>();
		String projectbaseDir = getProjectBaseDir(project);
		// hasNature throws on a closed project, so the project is opened first.
		project.open(null);

		// A project without the Java nature adds no paths.
		if (project.hasNature(JavaCore.NATURE_ID)) {
			IJavaProject javaProject = JavaCore.create(project);
			IClasspathEntry[] classPathEntries = javaProject.getResolvedClasspath(true);
			classPaths.add(getClassPath(projectbaseDir,
					javaProject.getOutputLocation()));
			for (int i = 0; i < classPathEntries.length; i++) {
				populateClassPathList(classPaths, projectbaseDir,
						classPathEntries, i);
			}
			return classPaths;
		}
		return classPaths;
	}
}
