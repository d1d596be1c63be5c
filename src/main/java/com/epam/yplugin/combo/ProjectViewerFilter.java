/*
 * Filters the tree in the source-folder chooser. A Java project stays visible unless the last or
 * second-to-last segment of its location is in the excluded list. A package fragment root stays
 * only if it is a source root, and any other element is hidden.
 */
package com.epam.yplugin.combo;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("restriction")
public class ProjectViewerFilter extends TypedViewerFilter
{
	public static final List EXCLUDED_FOLDERS = new ExcludedFolderNames();

	public ProjectViewerFilter(Class[] acceptedTypes)
	{
		super(acceptedTypes);
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (element instanceof IJavaProject)
		{
			IJavaProject jProject = (IJavaProject) element;
			// Example: the location /ws/ext-commerce/shop splits on the separator into "", "ws",
			// "ext-commerce" and "shop". The parent segment "ext-commerce" is in the list, so the
			// project is hidden.
			String[] path = jProject.getProject().getLocation().toOSString().split(Pattern.quote(File.separator));
			return !(EXCLUDED_FOLDERS.contains(path[path.length - 2]) || EXCLUDED_FOLDERS.contains(path[path.length - 1]));
		}
		if (element instanceof IPackageFragmentRoot)
		{
			try
			{
				return (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE);
			}
			catch (JavaModelException e)
			{
				// A root whose kind cannot be read is hidden rather than shown.
				return false;
			}
		}
		return false;
	}
}
