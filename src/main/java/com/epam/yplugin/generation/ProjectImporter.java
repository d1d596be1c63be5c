/*
 * Finds the module names declared by extensions below the platform's parent directory. It also
 * moves a generated extension out of the custom directory to its requested output location and
 * imports the Eclipse projects inside it into the workspace. getModuleNames walks directories
 * recursively and parses each extensioninfo.xml with JAXB. importProjects reads the same
 * output-path-plus-project-name directory that relocateExtension moves to, so when a move is
 * needed it has to happen first. IOException and CoreException failures are rethrown as the
 * unchecked ConfigException.
 */
package com.epam.yplugin.generation;

import com.epam.yplugin.codegen.generator.GenerationOptions;
import com.epam.yplugin.exception.ConfigException;
import com.epam.yplugin.jaxb.extensioninfo.Extensioninfo;
import com.epam.yplugin.jaxb.extensioninfo.MetaType;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectImporter {

	/**
	 * Accumulates across calls: getModuleNames adds to this set and never clears it, so repeated
	 * calls return the union of every scan so far.
	 */
	private final Set<String> moduleNames = new HashSet<>();
	private static final String PLATFORM_DIR_NAME = "platform"; //$NON-NLS-1$
	public static final String EXTENSION_INFO_FILE_NAME = "extensioninfo.xml"; //$NON-NLS-1$


	public Set<String> getModuleNames() {
		scanDirectory(getPlatformParentDir());
		return moduleNames;
	}

	public static Path getProjectPath(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		return Paths.get(project.getLocation().toString());
	}

	/**
	 * Precondition: the generator wrote the extension to a folder named after the project inside
	 * the custom directory, which is the platform directory's sibling named custom; nothing moves
	 * when the output path already is that custom directory.
	 */
	public void relocateExtension(GenerationOptions options) {
		Path customDir = ExtensionScanner.getCustomDir();
		Path targetDirPath = Paths.get(getExtensionDir(options));
		/*
		 * if file is to be created in the custom directory there is no need to move
		 * extension.
		 */
		if (!customDir.equals(targetDirPath.getParent())) {
			// Files.move with REPLACE_EXISTING still fails when the target is a non-empty
			// directory; that IOException surfaces as a ConfigException.
			try {
				Files.move(Paths.get(customDir + File.separator + options.getProjectName()), targetDirPath,
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new ConfigException(e);
			}
		}
	}

	/**
	 * This method imports the generated extension into the workspace.
	 * 
	 * @param options  GenerationOptions
	 * 
	 * @param monitor Handle process event listeners and cancel the process
	 */
	public void importProjects(GenerationOptions options, IProgressMonitor monitor) {
		// Only the direct children of the extension directory are checked; each child holding a
		// .project file is loaded as a project description and created under the name that
		// description declares.
		try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(FileSystems.getDefault().getPath(getExtensionDir(options)))) {
			for (Path path : dirStream) {
				String s = path + File.separator + ".project";
				if (Files.exists(Paths.get(s))) {
					IProjectDescription description = ResourcesPlugin.getWorkspace()
							.loadProjectDescription(new org.eclipse.core.runtime.Path(s));
					IProject project = ResourcesPlugin.getWorkspace().getRoot()
							.getProject(description.getName());
					// create fails if a project with that name already exists. The catch sits
					// outside the loop, so the first failure ends the import of the remaining
					// projects and is rethrown as a ConfigException.
					project.create(description, monitor);
					project.open(monitor);
				}
			}
		} catch (IOException | CoreException e) {
			throw new ConfigException(e);
		}
	}

	private String getPlatformParentDir() {
		return getProjectPath(PLATFORM_DIR_NAME).getParent().toString();
	}
	
	/**
	 * Example: output path /work/out and project name myext give /work/out/myext.
	 */
	private String getExtensionDir(GenerationOptions options) {
		return options.getOutputPath() + File.separator + options.getProjectName();
	}

	/**
	 * Stops descending at the first directory that holds extensioninfo.xml; otherwise it recurses
	 * only into entries whose names start with ext- or y, so from the starting directory ext-core
	 * and yshop are entered while custom is not.
	 */
	private void scanDirectory(String dir) {
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(FileSystems.getDefault().getPath(dir))) {
			if (Files.exists(extensionInfoFile(dir).toPath()))
				collectModuleNames(Paths.get(dir));
			else
				stream.forEach(path -> {
					if (isExtensionDir(path.getFileName().toString()))
						scanDirectory(dir + File.separator + path.getFileName().toString());
				});
		} catch (IOException e) {
			throw new ConfigException(e);
		}
	}

	private boolean isExtensionDir(String s) {
		return s.startsWith("ext-") || s.startsWith("y");
	}

	/**
	 * A modulegen-name value is split on commas without trimming, so "a,b" adds a and b while "a,
	 * b" adds a and " b".
	 */
	private void collectModuleNames(Path path) {
		parseExtensionInfo(extensionInfoFile(path.toString())).getExtension().getMeta().forEach(meta -> {
			if (isModuleMeta(meta))
				Collections.addAll(moduleNames, meta.getValue().split(","));
		});
	}

	private boolean isModuleMeta(MetaType meta) {
		return meta.getKey().equals("modulegen-name");
	}

	private Extensioninfo parseExtensionInfo(File file) {
		return JAXB.unmarshal(file, Extensioninfo.class);
	}

	private File extensionInfoFile(String dir) {
		return Paths.get(dir + File.separator + EXTENSION_INFO_FILE_NAME).toFile();
	}
}
