/*
 * Runs the extgen Ant target and then wires the new extension into the workspace. run calls
 * executeAnt, which starts the command list built by getAntParameters and either returns true or
 * throws. The generated extension is then moved to location/name and, if requested, registered in
 * localextensions.xml. Next, its .project is imported and opened, and the required extensions are
 * appended to extensioninfo.xml; when the classpath preference is on, project entries are also
 * added to the Java classpath. Each step reads the one ExtensionMetaInfo given to the constructor,
 * and the first exception stops the chain.
 */
package com.epam.yplugin.extension;

import com.epam.yplugin.Activator;
import com.epam.yplugin.constants.HybrisPreferencesConstants;
import com.epam.yplugin.exception.ExtensionException;
import com.epam.yplugin.extension.manager.HybrisTemplateExtensionManager;
import com.epam.yplugin.generation.beans.ExtensionMetaInfo;
import com.epam.yplugin.jaxb.extensioninfo.Extensioninfo;
import com.epam.yplugin.jaxb.extensioninfo.RequiresExtensionType;
import com.epam.yplugin.jaxb.extensions.ExtensionType;
import com.epam.yplugin.jaxb.extensions.Hybrisconfig;
import com.epam.yplugin.utils.HybrisAntBuildXml;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ExtensionGenerator extends AntExecutor {

    /**
     * This is the only input; it supplies the template, name, package, location, backoffice flags
     * and required extensions to every step.
     */
    private final ExtensionMetaInfo extensionMetaInfo;

    /**
     * extgen is the Ant target; each -D prefix is joined directly to its value to form one
     * argument.
     */
    private static final String ANT_COMMAND = "extgen";
    private static final String ANT_TEMPLATE_PARAMETER = "-Dinput.template=";
    private static final String ANT_NAME_PARAMETER = "-Dinput.name=";
    private static final String ANT_PACKAGE_PARAMETER = "-Dinput.package=";
    private static final String ANT_YBACKOFFICE_WIDGET_PARAMETER = "-Dextgen.ybackoffice.samplewidget=";
    private static final String ANT_YBACKOFFICE_STYLESHEET_PARAMETER = "-Dextgen.ybackoffice.whitelabel=";

    public ExtensionGenerator(ExtensionMetaInfo extensionMetaInfo) {
        this.extensionMetaInfo = extensionMetaInfo;
    }

    @Override
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
        progressMonitor.beginTask("extgen is being executed", 1);
        try {
            if (executeAnt()) {
                // This must run before loadProject, which reads .project from the same
                // location/name path that this move targets.
                moveExtension();
                addExtensionToLocalExtensions();
                loadProject(progressMonitor);
            }

        } catch (Exception e) {
            // Checked and unchecked exceptions, InterruptedException included, are all rewrapped
            // here, so the declared exceptions never escape; done still runs on both paths.
            throw new ExtensionException(e);
        } finally {
            progressMonitor.done();
        }
    }

    /**
     * Does nothing unless the toLocalExtension flag is set and the config path resolves. The whole
     * file is unmarshalled, one extension element is appended with no check for an existing one,
     * and the file is rewritten. For example, location /work/custom with name myext on Unix adds
     * dir /work/custom/myext.
     */
    private void addExtensionToLocalExtensions() {
        if (extensionMetaInfo.isToLocalExtension()) {
            Path configPath = HybrisTemplateExtensionManager.getExtensionPath("config");
            if (Objects.nonNull(configPath)) {
                File localExtensionsFile = new File(configPath.toFile() + File.separator + "localextensions.xml");
                Hybrisconfig hybrisconfig = JAXB.unmarshal(localExtensionsFile, Hybrisconfig.class);
                ExtensionType newExtension = new ExtensionType();
                newExtension.setName(extensionMetaInfo.getName());
                newExtension.setDir(extensionMetaInfo.getLocation() + File.separator + extensionMetaInfo.getName());
                hybrisconfig.getExtensions().getExtension().add(newExtension);
                JAXB.marshal(hybrisconfig, localExtensionsFile);
            }
        }
    }

    private void loadProject(IProgressMonitor monitor) throws CoreException {
        // The description comes from the moved folder, so the workspace project takes the name
        // recorded in that .project file, not necessarily the extension name.
        IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(
                new org.eclipse.core.runtime.Path(getExtensionLocationWithName(extensionMetaInfo) + File.separator + ".project"));
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
        project.create(description, monitor);
        // The project is opened before the next step, which checks its natures and changes its
        // classpath.
        project.open(monitor);

        addRequiredExtensionsToExtensionInfo(project, monitor);
    }

    /**
     * Appends one requires-extension element per required name, with no duplicate check, then
     * rewrites the file. Both the read and the write use getExtensionPath(name), not the move
     * target. The classpath step runs only after this write succeeds and only if the preference is
     * true.
     */
    private void addRequiredExtensionsToExtensionInfo(IProject project, IProgressMonitor monitor) throws CoreException {
        try {
            Extensioninfo extensioninfo = JAXB.unmarshal(new File(getExtensionInfoFromCurrentExtensionLocation()), Extensioninfo.class);
            com.epam.yplugin.jaxb.extensioninfo.ExtensionType extensionType = extensioninfo.getExtension();
            extensionMetaInfo.getRequiredExtensions().forEach(extension -> {
                RequiresExtensionType requiresExtensionType = new RequiresExtensionType();
                requiresExtensionType.setName(extension);
                extensionType.getRequiresExtension().add(requiresExtensionType);
            });

            Marshaller jaxbMarshaller = JAXBContext.newInstance(Extensioninfo.class).createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The root element of the rewritten file carries
            // noNamespaceSchemaLocation="extensioninfo.xsd", and formatted output keeps the file
            // indented.
            jaxbMarshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "extensioninfo.xsd");
            jaxbMarshaller.marshal(extensioninfo, new File(getExtensionInfoFromCurrentExtensionLocation()));

        } catch (JAXBException e) {
            throw new ExtensionException(e);
        }
        if (Activator.getDefault().getPreferenceStore().getBoolean(HybrisPreferencesConstants.EXTENSION_CLASSPATH_REQUIRED)) {
            addDependencyToEclipseClassPath(project, monitor);
        }
    }

    /**
     * Only for Java projects. Keeps existing entries and appends one project entry per required
     * extension, a separator plus the extension name, i.e. that project; setRawClasspath then
     * replaces the whole classpath.
     */
    private void addDependencyToEclipseClassPath(IProject project, IProgressMonitor monitor) throws CoreException {
        if (project.hasNature(JavaCore.NATURE_ID)) {
            IJavaProject javaProject = JavaCore.create(project);
            // The array is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size and the add calls below would throw.
            List<IClasspathEntry> classPathEntries = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));

            extensionMetaInfo.getRequiredExtensions().forEach(extension -> {
                IPath extensionPath = new org.eclipse.core.runtime.Path(File.separator + extension);
                IClasspathEntry newProjectExtension = JavaCore.newProjectEntry(extensionPath);
                classPathEntries.add(newProjectExtension);
            });
            javaProject.setRawClasspath(classPathEntries.stream().toArray(IClasspathEntry[]::new), monitor);
        }
    }

    private void moveExtension() {
        HybrisTemplateExtensionManager hybrisTemplateExtensionManager = new HybrisTemplateExtensionManager();
        hybrisTemplateExtensionManager.moveExtension(extensionMetaInfo.getName(), getExtensionLocationWithName(extensionMetaInfo));
    }

    private String getExtensionLocationWithName(ExtensionMetaInfo extensionMetaInfo) {
        // For example, location /work/custom with name myext gives /work/custom/myext on Unix.
        return extensionMetaInfo.getLocation() + File.separator + extensionMetaInfo.getName();
    }

    private String getExtensionInfoFromCurrentExtensionLocation() {
        return HybrisTemplateExtensionManager.getExtensionPath(extensionMetaInfo.getName()) + File.separator + "extensioninfo.xml";
    }

    /**
     * Each flag and its value make one list entry; ProcessBuilder passes each as one argument
     * with no shell splitting. The backoffice flags are passed only when both the widget and
     * stylesheet choices are set; if either is null, neither is passed.
     */
    @Override
    List<String> getAntParameters() {
        // With template tmpl, name myext and package com.acme, this builds [executor, extgen,
        // -Dinput.template=tmpl, -Dinput.name=myext, -Dinput.package=com.acme]. A null value turns
        // into the text "null" inside its argument.
        List<String> command = new ArrayList<>();
        command.add(HybrisAntBuildXml.getAntExecutor());
        command.add(ANT_COMMAND);
        command.add(ANT_TEMPLATE_PARAMETER + extensionMetaInfo.getTemplate());
        command.add(ANT_NAME_PARAMETER + extensionMetaInfo.getName());
        command.add(ANT_PACKAGE_PARAMETER + extensionMetaInfo.getPackage());

        if (Objects.nonNull(extensionMetaInfo.getCreateStylesheet()) && Objects.nonNull(extensionMetaInfo.getCreateWidget())) {
            command.add(ANT_YBACKOFFICE_WIDGET_PARAMETER + extensionMetaInfo.getCreateWidget());
            command.add(ANT_YBACKOFFICE_STYLESHEET_PARAMETER + extensionMetaInfo.getCreateStylesheet());
        }
        return command;
    }
}
