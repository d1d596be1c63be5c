/*
 * Generates an interceptor class through the shared wizard and then declares it in the project's
 * Spring XML file. After the class is written, afterFinish builds a bean definition from an
 * interceptor generator taken from the page. If the target Spring file has recorded parse errors,
 * it stops with an error dialog. Otherwise it registers the bean and an interceptor mapping for
 * it, refreshes the project and reports the file name. A CoreException from these steps becomes an
 * InvocationTargetException, so the base wizard shows it and keeps the wizard open.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.core.SpringResourceParser;
import com.epam.yplugin.core.SpringXmlEditor;
import com.epam.yplugin.definition.model.BeanDefinition;
import com.epam.yplugin.codegen.generator.InterceptorGenerator;
import com.epam.yplugin.wizard.BaseNewTypeWizardPage;
import com.epam.yplugin.wizard.InterceptorWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class InterceptorWizard extends AbstractGenerationWizard {

    private static final String TEMPLATE_NAME = "interceptor.vm";

    private static final String CREATE_TITLE = "Create new Interceptor";

    private static final String INFO_TITLE = "Information about generated class";

    private static final String MAPPED_MESSAGE_FORMAT = "Created Interceptor Mapping was declared in %s file";

    private static final String FAILURE_MESSAGE = "Interceptor mapping was not declared in xml due to invalid xml structure ";

    public InterceptorWizard() {
        super(TEMPLATE_NAME);
        setWindowTitle(CREATE_TITLE);
    }

    @Override
    protected BaseNewTypeWizardPage createPage() {
        return new InterceptorWizardPage(TEMPLATE_NAME);
    }

    @Override
    @SneakyThrows
    protected void afterFinish() {
        try {
            addMapping();
        }
        catch (CoreException ex) {
            // @SneakyThrows lets this checked wrapper escape; performFinish in the base class
            // catches it.
            throw new InvocationTargetException(ex);
        }
    }

    private void addMapping() throws CoreException {
        BeanDefinition beanDefinition = buildMapping();
        if (isAlreadyDeclared(beanDefinition)) {
            // The dialog shows the parser's summary of recorded errors, and nothing is written to
            // the XML.
            MessageDialog.openError(getShell(), getErrorTitle(),
                SpringResourceParser.getInstance().getErrorSummary());
        }
        else {
            // The bean itself is registered first, then the mapping bean for it.
            SpringXmlEditor.getInstance().registerBean(beanDefinition);
            SpringXmlEditor.getInstance().addInterceptorMappingBean(beanDefinition);
            // Refreshes all depths of the project so the workspace resource tree reflects the
            // edited Spring file.
            refreshProject(beanDefinition.getResource().getProject());
            MessageDialog.openInformation(getShell(), INFO_TITLE,
                String.format(MAPPED_MESSAGE_FORMAT, beanDefinition.getResource().getName()));
        }
    }

    @Override
    protected String getErrorTitle() {
        return FAILURE_MESSAGE;
    }

    private void refreshProject(IProject project) throws CoreException {
        project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    }

    private String decapitalize(String string) {
        // Lowers only the first character, e.g. "MyInterceptor" becomes "myInterceptor"; an empty
        // string makes substring throw.
        return string.substring(0, 1).toLowerCase() + string.substring(1);
    }

    private BeanDefinition buildMapping() {
        // Each call builds a new generator from the current page state.
        InterceptorGenerator generator = ((InterceptorWizardPage) getPage()).buildInterceptorGenerator();
        String name = generator.getClassName();
        String pkg = generator.getPackageName();
        String orderNumber = generator.getOrderNumber();
        String replacedInterceptors = generator.getReplacedInterceptor();
        String typeCode = generator.getTypeCode();
        BeanDefinition beanDefinition = new BeanDefinition();
        // e.g. name "MyInterceptor" in package "com.acme" gives class "com.acme.MyInterceptor" and
        // id "myInterceptor".
        String clazz = qualifyName(name, pkg);
        beanDefinition.getAttributes().put("class", clazz);
        beanDefinition.getAttributes().put("id", decapitalize(name));
        beanDefinition.getAttributes().put("typeCode", typeCode);
        beanDefinition.getAttributes().put("order", orderNumber);
        beanDefinition.getAttributes().put("replacedInterceptors", replacedInterceptors);

        // The parser chooses the Spring file for the project that owns the target package
        // fragment.
        beanDefinition.setResource(getMappingResource());
        return beanDefinition;
    }

    private IResource getMappingResource() {
        return SpringResourceParser.getInstance().getSpringResourceFile(getTargetProject());
    }

    private IProject getTargetProject() {
        return ((InterceptorWizardPage) getPage()).buildInterceptorGenerator()
            .getPackageFragment().getJavaProject().getProject();
    }

    private String qualifyName(String name, String pkg) {
        // An empty package name, for the default package, leaves just the simple class name.
        return Objects.equals(pkg, "") ? name : pkg + "." + name;
    }
}
