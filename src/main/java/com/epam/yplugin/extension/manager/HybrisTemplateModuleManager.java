/*
 * Finds module templates on disk, moves a generated module out of the custom folder, and imports
 * its Eclipse projects into the workspace. getModulesTemplates walks the same tree as the
 * extension manager, from the parent of the platform directory down through subdirectories
 * starting with "ext-" or "y", stopping at any directory with extensioninfo.xml. From each such
 * file it collects the comma-separated values of every "modulegen-name" meta entry. moveModule and
 * loadProjects both work on the location plus name from ExtensionMetaInfo, so loadProjects reads
 * the module directory at the path moveModule moves it to.
 */
package com.epam.yplugin.extension.manager;

import com.epam.yplugin.exception.ExtensionException;
import com.epam.yplugin.generation.beans.ExtensionMetaInfo;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXB;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HybrisTemplateModuleManager {

    /**
     * Grows across every getModulesTemplates call on this instance and is returned directly, so
     * repeated scans add to one shared set.
     */
    private final Set<String> templateModules = new HashSet<>();
    private static final String PLATFORM_EXTENSION = "platform";
    public static final String EXTENSION_INFO = "extensioninfo.xml";

    public Set<String> getModulesTemplates() {
        final String defaultLocationOfExtensions = getDefaultLocationOfExtensions();
        filterDirectory(defaultLocationOfExtensions);
        return templateModules;
    }

    /**
     * Requires the named project to have a location, since getLocation() is dereferenced with no
     * null check.
     */
    public static Path getExtensionPath(final String projectName) {
        return Paths.get(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getLocation().toString());
    }

    /**
     * Move template module from the custom dir to its target location
     */
    public void moveModule(final ExtensionMetaInfo extensionMetaInfo) {
        final Path from = HybrisTemplateExtensionManager.getCustomFolderPath();
        // Location /w/bin/mods and name mymod give /w/bin/mods/mymod, with the source at
        // custom/mymod.
        final Path destination = Paths.get(getModuleLocationWithName(extensionMetaInfo));
        // Skips the move when the module already sits directly in the custom folder.
        if (!from.equals(destination.getParent())) {
            try {
                Files.move(Paths.get(from + File.separator + extensionMetaInfo.getName()), destination, StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException e) {
                throw new ExtensionException(e);
            }
        }
    }

    /**
     * Load modules in eclipse workspace
     */
    public void loadProjects(final ExtensionMetaInfo extensionMetaInfo, final IProgressMonitor monitor) {
        // Only direct children of the module directory are examined; nested projects deeper down
        // are not imported.
        try (final DirectoryStream<Path> directoryStream = Files
                .newDirectoryStream(FileSystems.getDefault().getPath(getModuleLocationWithName(extensionMetaInfo)))) {
            for (Path path : directoryStream) {
                // Plain filesystem path string, later wrapped as an Eclipse Path for
                // loadProjectDescription.
                final String url = path + File.separator + HybrisTemplateExtensionManager.ECLIPSE_PROJECT_FILE;
                if (Files.exists(Paths.get(url))) {
                    final IProjectDescription description = ResourcesPlugin.getWorkspace()
                            .loadProjectDescription(new org.eclipse.core.runtime.Path(url));
                    // The workspace name comes from the .project description, not from the folder
                    // name.
                    final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
                    // create fails with CoreException if a project of that name already exists in
                    // the workspace.
                    project.create(description, monitor);
                    // A newly created project is closed, so it must be opened before its contents
                    // are usable.
                    project.open(monitor);
                }
            }
        } catch (IOException | CoreException e) {
            // The first IOException or CoreException ends the whole scan and is rethrown as
            // ExtensionException, so later children are not imported.
            throw new ExtensionException(e);
        }
    }

    private String getDefaultLocationOfExtensions() {
        return getExtensionPath(PLATFORM_EXTENSION).getParent().toString();
    }

    private String getModuleLocationWithName(final ExtensionMetaInfo extensionMetaInfo) {
        return extensionMetaInfo.getLocation() + File.separator + extensionMetaInfo.getName();
    }

    /**
     * Same stopping rule as the extension scan: a directory with extensioninfo.xml is read and not
     * descended into.
     */
    private void filterDirectory(final String path) {
        try (final DirectoryStream<Path> directoryStream = java.nio.file.Files
                .newDirectoryStream(FileSystems.getDefault().getPath(path))) {

            if (java.nio.file.Files.exists(getPathWithExtensionInfo(path).toPath())) {
                readExtInfoXmlFile(Paths.get(path));
            } else {
                directoryStream.forEach(currPath -> {
                    if (isExtTemplate(currPath.getFileName().toString())) {
                        filterDirectory(path + File.separator + currPath.getFileName().toString());
                    }
                });
            }
        } catch (final IOException e) {
            throw new ExtensionException(e);
        }
    }

    private boolean isExtTemplate(final String extName) {
        // Case-sensitive prefix test; "ext-core" and "ybackoffice" pass.
        return extName.startsWith("ext-") || extName.startsWith("y");
    }

    private void readExtInfoXmlFile(final Path extensionInfoPath) throws IOException {

        final Extensioninfo extensioninfo = unmarshallExtensionInfo(getPathWithExtensionInfo(extensionInfoPath.toString()));
        final ExtensionType extension = extensioninfo.getExtension();
        extension.getMeta().forEach(metaType -> {
            if (isTemplate(metaType)) {
                // Split on bare commas with no trimming, so "a, b" yields "a" and " b"; the set
                // drops exact duplicates.
                final String[] modules = metaType.getValue().split(",");
                Collections.addAll(templateModules, modules);
            }
        });
    }

    private boolean isTemplate(final MetaType metaType) {
        // Any meta entry with this key counts, whatever its value.
        return metaType.getKey().equals("modulegen-name");
    }

    private Extensioninfo unmarshallExtensionInfo(final File extensionInfoFile) {
        // parse with external entities disabled
        try {
            final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // These three features turn off external general entities, external parameter entities
            // and external DTD loading; an unsupported feature ends in ExtensionException.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            final InputSource inputSource = new InputSource(extensionInfoFile.toURI().toString());
            return JAXB.unmarshal(new SAXSource(xmlReader, inputSource), Extensioninfo.class);
        } catch (final ParserConfigurationException | SAXException e) {
            throw new ExtensionException(e);
        }
    }

    private File getPathWithExtensionInfo(final String path) {
        // Appends extensioninfo.xml to a directory path given as a string.
        return Paths.get(path + File.separator + EXTENSION_INFO).toFile();

    }
}
