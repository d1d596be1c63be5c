/*
 * Filters the source-container selection tree so that only Java projects outside the listed
 * extension folders, and source folders, are shown. DEPRECATED_EXTENSIONS is also read by the
 * wizard page's container check, so the dialog and a typed path are judged against the same list.
 */
package com.epam.yplugin.generation.wizards.components;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jface.viewers.Viewer;

public class HybrisProjectViewerFilrer extends TypedViewerFilter {

	public HybrisProjectViewerFilrer(Class<?>[] acceptedTypes) {
		super(acceptedTypes);
	}

	/**
	 * Names compared with the last two segments of a project's location, so both a folder named
	 * here and any project directly inside one are excluded.
	 */
	public static final List<String> DEPRECATED_EXTENSIONS = new ArrayList<String>() {
		
		private static final long serialVersionUID = 1L;

		{
			add( "ext-accelerator" );
			add( "ext-addon" );
			add( "ext-atdd" );
			add( "ext-atddtests" );
			add( "ext-backoffice" );
			add( "ext-channel" );
			add( "ext-cockpit" );
			add( "ext-commerce" );
			add( "ext-content" );
			add( "ext-customer-experience" );
			add( "ext-data" );
			add( "ext-eventtracking" );
			add( "ext-integration" );
			add( "ext-platform-backoffice" );
			add( "ext-platform-optional" );
			add( "ext-print" );
			add( "ext-supportability" );
			add( "ext-template" );
			add( "ext-travel" );
			add( "ext-incubator" );
			add( "platform" );
			add( "config" );
	 }};
	
	@Override
	public boolean select(Viewer viewer, Object parent, Object element) {
		if (element instanceof IJavaProject) {
			String projectPath = ((IJavaProject) element).getProject().getLocation().toOSString();
			// Pattern.quote is needed because on Windows the separator is a backslash, which split
			// would treat as a regex escape. For a location ending in ext-commerce/foo, the parent
			// segment ext-commerce hides the project.
			String[] pathParts = projectPath.split(Pattern.quote(File.separator));
			return !DEPRECATED_EXTENSIONS.contains(pathParts[pathParts.length - 2])
					&& !DEPRECATED_EXTENSIONS.contains(pathParts[pathParts.length - 1]);
		} else if (element instanceof IPackageFragmentRoot) {
			try {
				if (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE) {
					return true;
				}
				return false;
			} catch (JavaModelException e) {
				// A package root whose kind cannot be read is hidden rather than breaking the
				// dialog.
				return false;
			}
		}
		// Any element that is neither a Java project nor a package root is filtered out.
		return false;
	}

}
