/*
 * Supplies the stub type context for superclass completion in the page's type fields. It builds
 * the context once, on the first request, from the page's enclosing type and package fragment, and
 * reuses it afterwards.
 */
package com.epam.yplugin.wizard;

import org.eclipse.jdt.internal.corext.refactoring.StubTypeContext;
import org.eclipse.jdt.internal.corext.refactoring.TypeContextChecker;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.CompletionContextRequestor;

@SuppressWarnings("restriction")
class SuperClassRequestor extends CompletionContextRequestor
{
	final BaseNewTypeWizardPage outer;
	private StubTypeContext stubTypeContext;

	SuperClassRequestor(BaseNewTypeWizardPage outer)
	{
		this.outer = outer;
	}

	@Override
	public StubTypeContext getStubTypeContext()
	{
		if (stubTypeContext == null)
		{
			// Built only once, so later changes to the page's package or enclosing type do not
			// rebuild it.
			stubTypeContext = TypeContextChecker.createSuperClassStubTypeContext("$$__$$", outer.getEnclosingType(), outer.getPackageFragment());
		}
		return stubTypeContext;
	}
}
