/*
 * Runs the Ant modulegen target with a module template, a name and a package, and after success
 * uses ProjectImporter to relocate the generated extension and then import the projects into the
 * workspace. Any exception, including a failed process, is rethrown wrapped in ConfigException,
 * and the monitor is closed in every case.
 */
package com.epam.yplugin.generation;

import com.epam.yplugin.core.AntLocator;
import com.epam.yplugin.exception.ConfigException;
import com.epam.yplugin.generation.ProjectImporter;
import com.epam.yplugin.codegen.generator.GenerationOptions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The ModuleGenerationJob class is an implementation of
 * {@link IRunnableWithProgress} interface. When executed, it will initiate
 * {@code modulegen} external process to generate new module.
 */
public class ModuleGenerationJob extends ExternalProcessJob {

	private final GenerationOptions settings;

	/**
	 * With module "ybackoffice", name "foo" and package "com.x", the command becomes [antPath,
	 * modulegen, -Dinput.module=ybackoffice, -Dinput.name=foo, -Dinput.package=com.x].
	 */
	private static final String modulegenCommand = "modulegen";
	private static final String moduleArgPrefix = "-Dinput.module=";
	private static final String nameArgPrefix = "-Dinput.name=";
	private static final String packageArgPrefix = "-Dinput.package=";

	public ModuleGenerationJob(GenerationOptions settings) {
		this.settings = settings;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		monitor.beginTask("modulegen is being executed", 1);

		try {
			if (runProcess()) {
				// Relocation runs before import, so the projects are imported from the output
				// location chosen in settings.
				ProjectImporter importer = new ProjectImporter();
				importer.relocateExtension(settings);
				importer.importProjects(settings, monitor);
			}
		} catch (Exception e) {
			throw new ConfigException(e);
		} finally {
			monitor.done();
		}
	}

	@Override
	List<String> buildCommand() {
		List<String> arguments = new ArrayList<>();
		arguments.add(AntLocator.getAntExecutablePath());
		arguments.add(modulegenCommand);
		arguments.add(moduleArgPrefix + settings.getTargetName());
		arguments.add(nameArgPrefix + settings.getProjectName());
		arguments.add(packageArgPrefix + settings.getSourceName());
		return arguments;
	}
}
