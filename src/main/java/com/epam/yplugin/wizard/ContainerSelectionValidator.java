/*
 * Decides which elements the source-folder chooser may confirm. A Java project passes only when
 * its project folder is itself a package fragment root, and a package fragment root only when it
 * holds source. Any other element passes this check. A Java model failure is logged and makes the
 * element invalid.
 */
package com.epam.yplugin.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;

@SuppressWarnings("rawtypes")
class ContainerSelectionValidator extends TypedElementSelectionValidator
{
	final BaseNewTypeWizardPage outer;

	ContainerSelectionValidator(BaseNewTypeWizardPage outer, Class[] acceptedClasses, boolean allowOtherSelectedClasses)
	{
		super(acceptedClasses, allowOtherSelectedClasses);
		this.outer = outer;
	}

	@Override
	public boolean isSelectedValid(Object element)
	{
		try
		{
			if (element instanceof IJavaProject)
			{
				IJavaProject jproject = (IJavaProject) element;
				IPath path = jproject.getProject().getFullPath();
				return (jproject.findPackageFragmentRoot(path) != null);
			}
			if (element instanceof IPackageFragmentRoot)
			{
				return (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE);
			}
			return true;
		}
		catch (JavaModelException e)
		{
			JavaPlugin.log(e.getStatus());
		}
		return false;
	}
}
