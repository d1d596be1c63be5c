/*
 * Runs the Ant extgen target to create a new extension, then, only after that process succeeds,
 * moves the generated folder to the chosen output path, may register it in localextensions.xml,
 * imports its .project into the workspace, and writes the required extensions into
 * extensioninfo.xml. The order matters: importProject reads .project from the output path, so
 * generateExtension must move the files first. Any exception from these steps is rethrown wrapped
 * in ConfigException, and the monitor is closed in every case.
 */
package com.epam.yplugin.generation;

import com.epam.yplugin.Activator;
import com.epam.yplugin.constants.ConfigKeys;
import com.epam.yplugin.core.AntLocator;
import com.epam.yplugin.exception.ConfigException;
import com.epam.yplugin.generation.ExtensionScanner;
import com.epam.yplugin.jaxb.extensioninfo.Extensioninfo;
import com.epam.yplugin.jaxb.extensioninfo.RequiresExtensionType;
import com.epam.yplugin.jaxb.extensions.ExtensionType;
import com.epam.yplugin.jaxb.extensions.Hybrisconfig;
import com.epam.yplugin.codegen.generator.GenerationOptions;

import java.io.File;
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The ExtensionGenerationJob class is an implementation of
 * {@link IRunnableWithProgress} interface. When executed, it will initiate
 * {@code extgen} external process to generate new extension.
 */
public class ExtensionGenerationJob extends ExternalProcessJob {

	/**
	 * User choices read by every step: the command arguments, the target paths, the overwrite flag
	 * and the required-extension names.
	 */
	private final GenerationOptions settings;

	/**
	 * With target "yempty", name "foo" and package "com.x", the command becomes [antPath, extgen,
	 * -Dinput.template=yempty, -Dinput.name=foo, -Dinput.package=com.x].
	 */
	private static final String extgenCommand			= "extgen";
	private static final String templateArgPrefix		= "-Dinput.template=";
	private static final String nameArgPrefix			= "-Dinput.name=";
	private static final String packageArgPrefix 		= "-Dinput.package=";
	private static final String sampleWidgetArgPrefix	= "-Dextgen.ybackoffice.samplewidget=";
	private static final String whitelabelArgPrefix		= "-Dextgen.ybackoffice.whitelabel=";

	public ExtensionGenerationJob(GenerationOptions settings) {
		this.settings = settings;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		monitor.beginTask("extgen is being executed", 1);
		try {
			// runProcess returns true or throws, so the later steps run only after a zero exit
			// code and no output line naming a RuntimeException.
			if (runProcess()) {
				generateExtension();
				registerLocalExtension();
				importProject(monitor);
			}
		} catch (Exception e) {
			throw new ConfigException(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Only when overwrite is set: loads localextensions.xml from the config project, appends an
	 * entry named after the project with dir outputPath/projectName, and writes the file back in
	 * place; it does nothing if the config project path is null.
	 */
	private void registerLocalExtension() {
		if (settings.isOverwrite()) {
			Path path = ExtensionScanner.getProjectPath("config");
			if (Objects.nonNull(path)) {
				File local = new File(path.toFile() + File.separator + "localextensions.xml");
				Hybrisconfig hybrisconfig = JAXB.unmarshal(local, Hybrisconfig.class);
				ExtensionType extension = new ExtensionType();
				extension.setName(settings.getProjectName());
				extension.setDir(settings.getOutputPath() + File.separator + settings.getProjectName());
				hybrisconfig.getExtensions().getExtension().add(extension);
				JAXB.marshal(hybrisconfig, local);
			}
		}
	}

	/**
	 * The workspace project takes the name stored in the .project file, not the name from
	 * settings; it must be created and opened before its nature and classpath can be read.
	 */
	private void importProject(IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = ResourcesPlugin.getWorkspace()
				.loadProjectDescription(new org.eclipse.core.runtime.Path(buildExtensionPath(settings) + File.separator + ".project"));
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
		project.create(description, monitor);
		project.open(monitor);
		updateExtensionInfo(project, monitor);
	}

	private void updateExtensionInfo(IProject project, IProgressMonitor monitor) throws CoreException {
		try {
			// The path is resolved through ExtensionScanner by project name, so it expects the
			// extension to be found there after the move and import.
			Extensioninfo extensioninfo = JAXB.unmarshal(getExtensionInfoPath(), Extensioninfo.class);
			com.epam.yplugin.jaxb.extensioninfo.ExtensionType extensionType = extensioninfo.getExtension();
			// Each property becomes one requires-extension element; every property must be a
			// String, or the cast throws ClassCastException.
			settings.getProperties().forEach(p -> {
				RequiresExtensionType requiresExtension = new RequiresExtensionType();
				requiresExtension.setName((String) p);
				extensionType.getRequiresExtension().add(requiresExtension);
			});
			Marshaller marshaller = JAXBContext.newInstance(Extensioninfo.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// Output is indented and carries extensioninfo.xsd as the schema location without a
			// namespace, and it overwrites the file it was read from.
			marshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "extensioninfo.xsd");
			marshaller.marshal(extensioninfo, new File(getExtensionInfoPath()));
		} catch (JAXBException e) {
			throw new ConfigException(e);
		}

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Project entries for the required extensions are added only when the classpath preference is enabled.
		if (store.getBoolean(ConfigKeys.classpathPreferenceKey)) {
			addSourceClasspathEntries(project, monitor);
		}
	}

	/**
	 * Does nothing for projects without the Java nature; otherwise it copies the raw classpath and
	 * appends one project entry per property, e.g. "core" gives the path File.separator + "core".
	 */
	private void addSourceClasspathEntries(IProject project, IProgressMonitor monitor) throws CoreException {
		if (project.hasNature(JavaCore.NATURE_ID)) {
			IJavaProject javaProject = JavaCore.create(project);
			List<IClasspathEntry> entries = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));
			settings.getProperties().forEach(
					p -> entries.add(JavaCore.newProjectEntry(new org.eclipse.core.runtime.Path(File.separator + p))));
			javaProject.setRawClasspath(entries.stream().toArray(IClasspathEntry[]::new), monitor);
		}
	}

	private void generateExtension() {
		new ExtensionScanner().moveExtensionTo(settings.getProjectName(), buildExtensionPath(settings));
	}

	private String buildExtensionPath(GenerationOptions settings) {
		return settings.getOutputPath() + File.separator + settings.getProjectName();
	}

	private String getExtensionInfoPath() {
		return ExtensionScanner.getProjectPath(settings.getProjectName()) + File.separator + "extensioninfo.xml";
	}

	@Override
	List<String> buildCommand() {
		List<String> arguments = new ArrayList<>();
		arguments.add(AntLocator.getAntExecutablePath());
		arguments.add(extgenCommand);
		arguments.add(templateArgPrefix + settings.getTargetName());
		arguments.add(nameArgPrefix + settings.getProjectName());
		arguments.add(packageArgPrefix + settings.getSourceName());
		// Both flags are added only when both values are non-null; the sample-widget flag takes
		// the generateTest value and the whitelabel flag the generateDoc value.
		if (Objects.nonNull(settings.getGenerateDoc()) && Objects.nonNull(settings.getGenerateTest())) {
			arguments.add(sampleWidgetArgPrefix + settings.getGenerateTest());
			arguments.add(whitelabelArgPrefix + settings.getGenerateDoc());
		}
		return arguments;
	}
}
