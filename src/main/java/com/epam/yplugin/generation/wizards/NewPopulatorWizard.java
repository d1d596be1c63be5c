/*
 * Generates a populator class through a wizard and then registers it as a bean in the Spring XML
 * file of the project that holds the new class. The superclass receives the populator template and
 * calls back into the page factory, the XML hook and the error title. The XML step builds a bean
 * definition from the class and package typed on the page and writes it. It then wires the bean
 * into a chosen converter's bean if there is one, refreshes the affected projects and reports the
 * target file name in a dialog.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.wizards.pages.AbstractNewHybrisClassWizardPage;
import com.epam.yplugin.generation.wizards.pages.NewPopulatorWizardPage;
import com.epam.yplugin.utils.SpringResourceUtils;
import com.epam.yplugin.utils.SpringXmlUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class NewPopulatorWizard extends AbstractNewHybrisClassWizard {

	private static final String INFO_WINDOW_TITLE = "Information about generated class";
	private static final String INFO_MESSAGE = "Created Populator was declared in %s file";
	private static final String ERROR_WINDOW_TITLE = "Populator was not declared in xml due to invalid xml structure ";
	private static final String POPULATOR_TEMPLATE_NAME = "populator.vm";
	private static final String DEFAULT_WINDOW_TITLE = "Create new Populator";

	public NewPopulatorWizard() {
		// The superclass receives the template name for the generated class body; this class adds
		// only the XML declaration on top of it.
		super(POPULATOR_TEMPLATE_NAME);
		setWindowTitle(DEFAULT_WINDOW_TITLE);
	}

	@Override
	protected AbstractNewHybrisClassWizardPage getHybrisClassSpecificWizardPage() {
		return new NewPopulatorWizardPage(DEFAULT_WINDOW_TITLE);
	}

	@Override
	protected void addXmlDefinition() throws InvocationTargetException {
		try {
			addPopulatorDeclarationToSpringXml();
		} catch (CoreException e) {
			// CoreException from the XML step is wrapped because the overridden hook only declares
			// InvocationTargetException.
			throw new InvocationTargetException(e);
		}
	}

	@Override
	protected String getErrorWindowTitle() {
		return ERROR_WINDOW_TITLE;
	}

	private void addPopulatorDeclarationToSpringXml() throws CoreException {
		BeanDefinition populator = getPopulatorDefinition();
		// isInvalidResource is inherited; when it rejects the target resource nothing is written,
		// and the parser's collected error text is shown instead.
		if (isInvalidResource(populator)) {
			MessageDialog.openError(getShell(), getErrorWindowTitle(),
					SpringResourceUtils.getInstance().findErrorsDuringParsing());
		} else {
			SpringXmlUtils.getInstance().addSimpleBeanDefinitionToXml(populator);
			updateConverterDefinitionInXml(populator);
			// The whole populator project is refreshed at infinite depth so the workspace sees the
			// changed XML file.
			refreshProject(getPopulatorProject());

			MessageDialog.openInformation(getShell(), INFO_WINDOW_TITLE,
					String.format(INFO_MESSAGE, populator.getResource().getName()));
		}
	}

	private BeanDefinition getPopulatorDefinition() {
		String className = ((NewPopulatorWizardPage) getPage()).getNewJavaClassMetaInfo().getClassName();
		String packageName = ((NewPopulatorWizardPage) getPage()).getNewJavaClassMetaInfo().getPackageName();
		return createPopulatorDefinition(className, packageName);
	}

	private void refreshProject(IProject project) throws CoreException {
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
	}

	private void updateConverterDefinitionInXml(BeanDefinition populator) throws CoreException {
		BeanDefinition converter = ((NewPopulatorWizardPage) getPage()).getNewJavaClassMetaInfo().getConverter();
		if (converter != null) {
			// When both beans are in the same file, the converter bean gets a direct reference to
			// the populator; otherwise the reference is added through an alias, which covers beans
			// declared in different XML files.
			if (populator.getResource().getLocation().equals(converter.getResource().getLocation())) {
				SpringXmlUtils.getInstance().addPopulatorReferenceToConverterDefinitionToXml(converter, populator);
			} else {
				SpringXmlUtils.getInstance().addPopulatorReferenceToConverterDefinitionByAliasToXml(converter,
						populator);
			}
			// The converter's project is refreshed on its own because its file may lie in a
			// different project from the populator's.
			refreshProject(converter.getResource().getProject());
		}
	}

	private BeanDefinition createPopulatorDefinition(String className, String packageName) {
		BeanDefinition populator = new BeanDefinition();
		// The bean id is the class name with its first letter lower-cased, e.g. MyPopulator
		// becomes myPopulator.
		populator.getAttributes().put("id", getBeanId(className));
		populator.getAttributes().put("class", getPopulatorClassName(className, packageName));
		// The target file is the core Spring resource that SpringResourceUtils finds in the
		// populator's project.
		populator.setResource(getPopulatorResourceFile());
		return populator;
	}

	private IResource getPopulatorResourceFile() {
		return SpringResourceUtils.getInstance().findCoreSpringResourceInProject(getPopulatorProject());
	}

	private String getPopulatorClassName(String className, String packageName) {
		// The default package (empty string) yields the bare class name; otherwise package and
		// class are joined with a dot, e.g. "a.b" and "FooPopulator" give "a.b.FooPopulator".
		return Objects.equals(packageName, "") ? className
				: new StringBuilder(packageName).append(FilenameUtils.EXTENSION_SEPARATOR_STR).append(className)
						.toString();
	}

	private IProject getPopulatorProject() {
		// The project is reached from the package fragment chosen on the page, through its Java
		// project.
		return ((NewPopulatorWizardPage) getPage()).getNewJavaClassMetaInfo().getPackageFragment().getJavaProject()
				.getProject();
	}

	private String getBeanId(String className) {
		// Expects a non-empty class name, since the first character is split off with substring(0,
		// 1).
		return new StringBuilder(className.substring(0, 1).toLowerCase()).append(className.substring(1)).toString();
	}
}
