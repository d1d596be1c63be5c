/*
 * Generates a populator class through the shared wizard, then declares it as a Spring bean and
 * links it to an existing converter bean when the page provides one. After the class file is
 * written, afterFinish builds a bean whose id and class come from the page's converter generator.
 * If the target Spring file has recorded parse errors, it stops with an error dialog. Otherwise it
 * registers the bean, adds the converter reference, refreshes the project and reports the file. A
 * CoreException is rethrown as InvocationTargetException for the base wizard to show.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.core.SpringResourceParser;
import com.epam.yplugin.core.SpringXmlEditor;
import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.wizard.BaseNewTypeWizardPage;
import com.epam.yplugin.wizard.PopulatorWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class PopulatorWizard extends AbstractGenerationWizard {

    private static final String INFO_TITLE = "Information about generated class";

    private static final String MAPPED_MESSAGE_FORMAT = "Created Populator was declared in %s file";

    private static final String FAILURE_MESSAGE = "Populator was not declared in xml due to invalid xml structure ";

    private static final String TEMPLATE_NAME = "populator.vm";

    private static final String CREATE_TITLE = "Create new Populator";

    public PopulatorWizard() {
        super(TEMPLATE_NAME);
        setWindowTitle(CREATE_TITLE);
    }

    @Override
    protected BaseNewTypeWizardPage createPage() {
        // The page is named with the window title.
        return new PopulatorWizardPage(CREATE_TITLE);
    }

    @Override
    @SneakyThrows
    protected void afterFinish() {
        try {
            addPopulator();
        }
        catch (CoreException ex) {
            throw new InvocationTargetException(ex);
        }
    }

    @Override
    protected String getErrorTitle() {
        return FAILURE_MESSAGE;
    }

    private void addPopulator() throws CoreException {
        BeanDefinition beanDefinition = buildPopulator();
        // The dialog shows the parser's summary of recorded errors, and nothing is registered.
        if (isAlreadyDeclared(beanDefinition)) {
            MessageDialog.openError(getShell(), getErrorTitle(),
                SpringResourceParser.getInstance().getErrorSummary());
        }
        else {
            SpringXmlEditor.getInstance().registerBean(beanDefinition);
            // Runs only after the new bean has been registered in its own file.
            registerWithExisting(beanDefinition);
            // Refreshes the populator's project; registerWithExisting separately refreshes the
            // converter's project, which can be a different one.
            refreshProject(getTargetProject());
            MessageDialog.openInformation(getShell(), INFO_TITLE,
                String.format(MAPPED_MESSAGE_FORMAT, beanDefinition.getResource().getName()));
        }
    }

    private BeanDefinition buildPopulator() {
        // The converter generator is built from the page twice here, once for the class name and
        // once for the package.
        return buildPopulatorEntry(((PopulatorWizardPage) getPage()).buildConverterGenerator().getClassName(),
            ((PopulatorWizardPage) getPage()).buildConverterGenerator().getPackageName());
    }

    private void refreshProject(IProject project) throws CoreException {
        project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    }

    private void registerWithExisting(BeanDefinition beanDefinition) throws CoreException {
        // When the page's generator has no converter model, nothing is linked.
        BeanDefinition existing = ((PopulatorWizardPage) getPage()).buildConverterGenerator().getConverterModel();
        if (existing != null) {
            // When both beans live in the same file, compared by location, the reference is added
            // directly; otherwise it goes through an alias.
            if (beanDefinition.getResource().getLocation().equals(existing.getResource().getLocation())) {
                SpringXmlEditor.getInstance().registerPopulatorReference(existing, beanDefinition);
            }
            else {
                SpringXmlEditor.getInstance().registerPopulatorReferenceByAlias(existing, beanDefinition);
            }
            refreshProject(existing.getResource().getProject());
        }
    }

    private BeanDefinition buildPopulatorEntry(String name, String pkg) {
        BeanDefinition beanDefinition = new BeanDefinition();
        // e.g. "ProductPopulator" in "com.acme.populators" gives id "productPopulator" and class
        // "com.acme.populators.ProductPopulator".
        beanDefinition.getAttributes().put("id", decapitalize(name));
        beanDefinition.getAttributes().put("class", qualifyName(name, pkg));
        beanDefinition.setResource(getMappingResource());
        return beanDefinition;
    }

    private IResource getMappingResource() {
        return SpringResourceParser.getInstance().getSpringResourceFile(getTargetProject());
    }

    private String qualifyName(String name, String pkg) {
        // An empty package name leaves the simple class name.
        return Objects.equals(pkg, "") ? name : pkg + "." + name;
    }

    private IProject getTargetProject() {
        return ((PopulatorWizardPage) getPage()).buildConverterGenerator()
            .getPackageFragment().getJavaProject().getProject();
    }

    private String decapitalize(String string) {
        // Lowers only the first character; an empty name makes substring throw.
        return string.substring(0, 1).toLowerCase() + string.substring(1);
    }
}
