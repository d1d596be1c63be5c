/*
 * Interceptor wizard that generates a class from interceptor.vm and declares it as a bean and an
 * interceptor mapping in the project's core Spring XML. After the base performFinish writes the
 * class, addXmlDefinition builds a BeanDefinition from the page meta-info and checks it against
 * the last parsing errors. If the XML failed to parse, an error dialog lists those errors and
 * nothing is written. Otherwise both definitions are added, the project is refreshed and an
 * information dialog names the updated file.
 */
package com.epam.yplugin.generation.wizards;

import com.epam.yplugin.generation.beans.InterceptorMetaInfo;
import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.wizards.pages.AbstractNewHybrisClassWizardPage;
import com.epam.yplugin.generation.wizards.pages.NewInterceptorWizardPage;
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

public class NewInterceptorWizard extends AbstractNewHybrisClassWizard {

    private static final String INTERCEPTOR_VM = "interceptor.vm";
    private static final String CREATE_NEW_INTECEPTOR_WIZARD = "Create new Interceptor";
    private static final String INFO_WINDOW_TITLE = "Information about generated class";
    private static final String INFO_MESSAGE = "Created Interceptor Mapping was declared in %s file";
    private static final String ERROR_WINDOW_TITLE =
            "Interceptor mapping was not declared in xml due to invalid xml structure ";

    public NewInterceptorWizard() {
        // The same template name is used by the base runnable and by the page.
        super(INTERCEPTOR_VM);
        setWindowTitle(CREATE_NEW_INTECEPTOR_WIZARD);
    }

    protected AbstractNewHybrisClassWizardPage getHybrisClassSpecificWizardPage() {
        return new NewInterceptorWizardPage(INTERCEPTOR_VM);
    }

    @Override
    protected void addXmlDefinition() throws InvocationTargetException {
        try {
            addInterceptorDefinitionToXml();
        } catch (CoreException e) {
            // Wrapped so the base performFinish shows it in its error dialog, titled with
            // ERROR_WINDOW_TITLE.
            throw new InvocationTargetException(e);
        }

    }

    private void addInterceptorDefinitionToXml() throws CoreException {
        BeanDefinition beanDefinition = getBeanDefinition();
        // A resource that appeared in the last parse's exceptions is left untouched, and the
        // parsing errors are shown instead.
        if (isInvalidResource(beanDefinition)) {
            MessageDialog.openError(
                    getShell(),
                    getErrorWindowTitle(),
                    SpringResourceUtils.getInstance().findErrorsDuringParsing());
        } else {
            SpringXmlUtils.getInstance().addSimpleBeanDefinitionToXml(beanDefinition);
            SpringXmlUtils.getInstance().addInterceptorMappingToXml(beanDefinition);
            // Refreshes the whole project tree, so the workspace model matches the updated XML.
            refreshProject(beanDefinition.getResource().getProject());
            MessageDialog.openInformation(
                    getShell(),
                    INFO_WINDOW_TITLE,
                    String.format(INFO_MESSAGE, beanDefinition.getResource().getName()));
        }
    }

    @Override
    protected String getErrorWindowTitle() {
        return ERROR_WINDOW_TITLE;
    }

    private void refreshProject(IProject project) throws CoreException {
        project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    }

    private String getNewBeanId(String className) {
        // Lower-cases only the first character, for example MyInterceptor becomes myInterceptor.
        return className.substring(0, 1).toLowerCase() + className.substring(1);
    }

    private BeanDefinition getBeanDefinition() {
        // getPage returns the page created by getHybrisClassSpecificWizardPage, which is always a
        // NewInterceptorWizardPage here.
        InterceptorMetaInfo javaClassMetaInfo = ((NewInterceptorWizardPage) getPage())
                .getNewJavaClassMetaInfo();
        String className = javaClassMetaInfo.getClassName();
        String packageName = javaClassMetaInfo.getPackageName();
        String orderNumber = javaClassMetaInfo.getOrderNumber();
        String replacedInterceptor = javaClassMetaInfo.getReplacedInterceptor();
        String typeCode = javaClassMetaInfo.getTargetType();
        BeanDefinition bean = new BeanDefinition();
        String beanClassName = getQualifiedClassName(className, packageName);
        // These attribute keys are what the XML utilities write into the bean and the mapping.
        bean.getAttributes().put("class", beanClassName);
        bean.getAttributes().put("id", getNewBeanId(className));
        bean.getAttributes().put("typeCode", typeCode);
        bean.getAttributes().put("order", orderNumber);
        bean.getAttributes().put("replacedInterceptors", replacedInterceptor);
        // The bean goes into the core Spring resource of the project that owns the selected
        // package.
        bean.setResource(getResourceFile());
        return bean;
    }

    private IResource getResourceFile() {
        return SpringResourceUtils.getInstance().findCoreSpringResourceInProject(getProject());
    }

    private IProject getProject() {
        return ((NewInterceptorWizardPage) getPage())
                .getNewJavaClassMetaInfo().getPackageFragment().getJavaProject().getProject();
    }

    private String getQualifiedClassName(String className, String packageName) {
        // The default package is an empty string and yields the bare name; package a.b with class
        // MyInterceptor gives a.b.MyInterceptor.
        return Objects.equals(packageName, "")
                ? className
                : packageName + FilenameUtils.EXTENSION_SEPARATOR_STR + className;
    }
}
