/*
 * Builds a URLClassLoader over the classpath of every project that owns a Spring resource reported
 * by SpringResourceParser. create asks collectProjectClasspath for each resource's project, merges
 * the URL strings into one set and passes them to toUrls. For Java projects, toEntryUrl turns
 * these paths into file URLs: the default output folder, plus each resolved classpath entry's
 * output location, source attachment paths and entry path. Any failure along the way reaches the
 * caller as PluginFailure.
 */
package com.epam.yplugin.core;

import com.epam.yplugin.exceptions.PluginFailure;

import java.io.File;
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
import org.eclipse.jdt.core.JavaCore;

/**
 * Class loader over the resolved classpath of every project that holds a Spring resource. Entries are
 * collected in HashSets, so URL order is unspecified.
 */
public class ProjectClassLoader extends URLClassLoader {

  private static final String JAR_EXTENSION = ".jar";
  private static final String FILE_URL_PREFIX = "file:";

  /**
   * Only create builds instances, so the URL list always comes from the workspace scan.
   */
  private ProjectClassLoader(final URL[] urls) {
    super(urls);
  }

  public static ProjectClassLoader create() {
    try {
      final Deque<IResource> springResources = SpringResourceParser.getInstance().findSpringResources();
      final Set<String> projectEntries = new HashSet<>();

      for (final IResource res : springResources) {
        final IProject project = res.getProject();

        // A project holding several Spring resources is scanned once per resource, and the set
        // merges the repeated entries.
        projectEntries.addAll(collectProjectClasspath(project));
      }

      return new ProjectClassLoader(toUrls(projectEntries));
    }
    catch (final Throwable e) {
      throw new PluginFailure(e);
    }
  }

  /**
   * Converts raw project entries to proper URLs
   */
  private static URL[] toUrls(final Set<String> projectEntries) throws MalformedURLException {
    final List<String> list = new ArrayList<>(projectEntries);
    final URL[] urls = new URL[list.size()];
    for (int i = 0; i < urls.length; i ++) {
      urls[i] = new URL(list.get(i));
    }
    return urls;
  }

  /**
   * Output location, source attachment paths and the entry path are resolved against the
   * parent folder of the project when they are workspace paths, which already begin with the
   * project name. Other paths are taken as file system locations.
   */
  private static void collectClasspathEntry(final Set<String> projectEntries, final String projectRootUrl,
      final IClasspathEntry[] classpath, final int entryIndex) {
    final IClasspathEntry classpathEntry = classpath[entryIndex];
    // Each of the four paths is optional, and a null one adds nothing.
    if (classpathEntry.getOutputLocation() != null) {
      projectEntries.add(toEntryUrl(projectRootUrl, classpathEntry.getOutputLocation()));
    }
    if (classpathEntry.getSourceAttachmentPath() != null) {
      projectEntries.add(toEntryUrl(projectRootUrl, classpathEntry.getSourceAttachmentPath()));
    }
    if (classpathEntry.getSourceAttachmentRootPath() != null) {
      projectEntries.add(toEntryUrl(projectRootUrl, classpathEntry.getSourceAttachmentRootPath()));
    }
    if (classpathEntry.getPath() != null) {
      projectEntries.add(toEntryUrl(projectRootUrl, classpathEntry.getPath()));
    }
  }

  /**
   * Appends additional '/' to represent directory entries.
   */
  private static String toEntryUrl(final String projectRootUrl, final IPath path) {
    // A path counts as a workspace path when it has no device and its first segment names an
    // existing project, e.g. /shop/bin while a project named shop exists.
    final boolean inWorkspace = path.getDevice() == null && path.segmentCount() > 0
        && ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)).exists();
    final String rootUrl = inWorkspace ? projectRootUrl : FILE_URL_PREFIX;
    // URLClassLoader treats a URL ending in '/' as a directory and any other URL as a jar, so
    // non-jar paths get the slash. Under root file:/ws, /shop/bin becomes file:/ws/shop/bin/,
    // while a non-workspace /opt/lib/x.jar becomes file:/opt/lib/x.jar.
    return path.makeAbsolute().toString().endsWith(JAR_EXTENSION)
        ? rootUrl + path.makeAbsolute()
        : rootUrl + path.makeAbsolute() + '/';
  }

  private static String getProjectRootUrl(final IProject project) {
    final String projectPath = project.getLocation().toString();
    // Drops the separator and project name from the end of the location. For example,
    // /home/u/ws/myproj with name myproj gives idx 17-6-1 = 10 and root /home/u/ws, which relies
    // on the location ending in the project name.
    final int idx = projectPath.length() - project.getName().length() - 1;
    final String root = projectPath.substring(0, idx);
    // A root without a leading slash, such as C:/ws, becomes file:/C:/ws.
    return FILE_URL_PREFIX + (root.startsWith("/") ? root : "/" + root);
  }

  private static Set<String> collectProjectClasspath(final IProject project) throws CoreException {
    final Set<String> projectEntries = new HashSet<>();
    final String projectRootUrl = getProjectRootUrl(project);
    // The project is opened first because hasNature throws CoreException for a closed project.
    project.open(null);
    if (project.hasNature(JavaCore.NATURE_ID)) {
      // Passing true skips entries that cannot be resolved instead of failing.
      final IClasspathEntry[] classpath = JavaCore.create(project).getResolvedClasspath(true);
      projectEntries.add(toEntryUrl(projectRootUrl, JavaCore.create(project).getOutputLocation()));
      for (int i = 0; i < classpath.length; i++) {
        collectClasspathEntry(projectEntries, projectRootUrl, classpath, i);
      }
    }
    return projectEntries;
  }
}
