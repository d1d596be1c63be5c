package com.epam.yplugin.generation;

import com.epam.yplugin.exception.ConfigException;
import com.epam.yplugin.jaxb.extensioninfo.ExtensionType;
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
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Finds workspace paths around the "platform" project and collects extension names from
 * extensioninfo.xml files below the platform's parent directory.
 */
public class ExtensionScanner {
	
	private static final String logDirName = "log"; //$NON-NLS-1$
	/**
	 * Only ever added to, never cleared, so a second getExtensionNames call still returns the
	 * names from earlier scans.
	 */
	private final Set<Object> extensionNames = new HashSet<>();
	private static final String platformDirName = "platform"; //$NON-NLS-1$
	public static final String EXTENSION_INFO_FILE_NAME = "extensioninfo.xml"; //$NON-NLS-1$
	public static final String EXTENSION_INFO_XSD_NAME = "extensioninfo.xsd"; //$NON-NLS-1$
	public static final String PROJECT_FILE_NAME = ".project"; //$NON-NLS-1$
	public static final String LOCAL_EXTENSIONS_FILE_NAME = "localextensions.xml"; //$NON-NLS-1$

	/**
	 * Get path to the platform project.
	 */
	public static Path getPlatformPath() {
		return getProjectPath(platformDirName);
	}

	/**
	 * Get path to the log directory.
	 */
	public static Path getLogDir() {
		// The log directory sits two levels above the platform project, e.g.
		// /x/hybris/bin/platform gives /x/hybris/log.
		return getPlatformPath().getParent().getParent().resolve(logDirName);
	}

	/**
	 * Check if local extensions is created as project.
	 */
	public static boolean isLocalExtensionsConfigured() {
		IProject configProject = ResourcesPlugin.getWorkspace().getRoot().getProject("config");
		// The platform path is null when the platform project has no local location, so that case
		// also counts as not configured.
		return configProject.getFile(LOCAL_EXTENSIONS_FILE_NAME).exists() && 
				configProject.getLocation() != null && Objects.nonNull(getPlatformPath());
	}

	/**
	 * Get path to the custom extension directory.
	 */
	public static Path getCustomDir() {
		// The custom directory is the sibling of platform, e.g. /x/bin/platform gives
		// /x/bin/custom; the result is null when there is no platform location.
		Optional<Path> path = Optional.ofNullable(getProjectPath(platformDirName));
		if (path.isPresent())
			return Paths.get(path.get().getParent() + File.separator + "custom"); //$NON-NLS-1$
		return path.orElse(null);
	}

	/**
	 * Get path of a project in the current workspace.
	 */
	public static Path getProjectPath(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IPath projectPath = project.getLocation();
		// A missing project, or one without a local file system location, gives null instead of a
		// path.
		if(projectPath != null) {
			return Paths.get(projectPath.toString());
		}
		return null;
	}

	/**
	 * Move finally created extension directory to the custom extension
	 * directory if target directory is not already the custom extension
	 * directory.
	 * 
	 * @param extensionName Name of the final extension directory
	 * @param targetPath    Path to the final extension directory
	 */
	public void moveExtensionTo(String extensionName, String targetPath) {
		Path customDir = getCustomDir();
		Path targetDirPath = Paths.get(targetPath);
		/*
		 * if file is to be created in the custom directory there is no need to move
		 * extension.
		 */
		if (!customDir.equals(targetDirPath.getParent())) {
			try {
				Files.move(Paths.get(customDir + File.separator + extensionName), targetDirPath,
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new ConfigException(e);
			}
		}
	}

	public Set<Object> getExtensionNames() {
		// Scanning starts from the platform's parent directory, so sibling folders such as custom
		// or ext-* are included.
		scanDirectory(getPlatformParentDir());
		return extensionNames;
	}

	private String getPlatformParentDir() {
		return getProjectPath(platformDirName).getParent().toString();
	}

	private void scanDirectory(String dir) {
		// The stream is opened first, so a path that is not a directory fails here. Descent stops
		// at the first directory holding extensioninfo.xml.
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(FileSystems.getDefault().getPath(dir))) {
			if (Files.exists(extensionInfoFile(dir).toPath()))
				collectExtensionNames(Paths.get(dir));
			else
				stream.forEach(path -> {
					// Only children named ext-* or y* are followed, which keeps the walk away from
					// unrelated folders.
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

	private void collectExtensionNames(Path path) {
		ExtensionType extension = parseExtensionInfo(extensionInfoFile(path.toString())).getExtension();
		extension.getMeta().forEach(meta -> {
			// Keeps only extensions whose extgen-template-extension meta parses as true;
			// parseBoolean ignores case, and anything else counts as false.
			if (isTemplateMeta(meta))
				extensionNames.add(extension.getName());
		});
	}

	private boolean isTemplateMeta(MetaType meta) {
		return meta.getKey().equals("extgen-template-extension") && Boolean.parseBoolean(meta.getValue());
	}

	private Extensioninfo parseExtensionInfo(File file) {
		return JAXB.unmarshal(file, Extensioninfo.class);
	}

	private File extensionInfoFile(String dir) {
		return Paths.get(dir + File.separator + EXTENSION_INFO_FILE_NAME).toFile();
	}
}
