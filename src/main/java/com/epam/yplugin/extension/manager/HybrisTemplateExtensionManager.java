/*
 * Locates the platform project in the Eclipse workspace and derives sibling paths from it, finds
 * template extensions on disk, and moves a generated extension out of the custom folder.
 * getExtensionTemplates starts at the parent of the platform directory and recurses through
 * subdirectories whose names begin with "ext-" or "y". Any directory holding extensioninfo.xml is
 * parsed with JAXB instead of being descended into, and its extension name is kept when a meta
 * entry marks it as a template. Results gather in one instance set that is never cleared, while
 * the static path helpers keep no state.
 */
package com.epam.yplugin.extension.manager;

import com.epam.yplugin.exception.ExtensionException;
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
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HybrisTemplateExtensionManager {

    /**
     * Grows with every getExtensionTemplates call on this instance and is returned as is, so
     * callers share the live set and a second scan adds to the first.
     */
    private final Set<String> templateExtensions = new HashSet<>();

    private static final String PLATFORM_EXTENSION = "platform";
    public static final String EXTENSION_INFO = "extensioninfo.xml";
    public static final String EXTENSION_INFO_XSD = "extensioninfo.xsd";
    public static final String ECLIPSE_PROJECT_FILE = ".project";
    public static final String LOCALEXTENSIONS = "localextensions.xml";

    private static final String LOG_DIRECTORY_NAME = "log";

    /**
     * Null when the workspace reports no location for a project named "platform".
     */
    public static Path getPlatformExtensionPath() {
        return getExtensionPath(PLATFORM_EXTENSION);
    }

    /**
     * Climbs two levels above the platform directory, so a platform at /w/bin/platform gives
     * /w/log.
     */
    public static Path getLogDirectoryPath() {
        return getPlatformExtensionPath()
                .getParent()
                .getParent()
                .resolve(LOG_DIRECTORY_NAME);
    }

    /**
     * True only when the "config" project has localextensions.xml in the workspace, that project
     * has a location, and the platform project also resolves to a path.
     */
    public static boolean isPlatformAndConfigExtensionsExists() {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("config");
        if (project.getFile(LOCALEXTENSIONS).exists()) {
            final IPath path = project.getLocation();
            if (path != null) {
                return Objects.nonNull(getPlatformExtensionPath());
            }
        }
        return false;
    }

    /**
     * Sibling "custom" of the platform directory, e.g. /w/bin/platform gives /w/bin/custom; when
     * the platform has no location, orElse on the empty Optional returns null.
     */
    public static Path getCustomFolderPath() {
        final Optional<Path> extensionPath = Optional.ofNullable(getExtensionPath(PLATFORM_EXTENSION));
        if (extensionPath.isPresent()) {
            return Paths.get(extensionPath.get().getParent() + File.separator + "custom");
        }
        return extensionPath.orElse(null);
    }

    /**
     * getProject returns a handle even for an unknown name, so a missing project shows up here as
     * a null location rather than an exception.
     */
    public static Path getExtensionPath(final String projectName) {
        final IPath path = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getLocation();
        if (path != null) {
            return Paths.get(path.toString());
        }
        return null;
    }

    /**
     * Move extension folder from the custom dir to the given location
     */
    public void moveExtension(final String extensionName, final String to) {
        final Path from = getCustomFolderPath();
        final Path destination = Paths.get(to);
        // No move when the destination's parent is the custom folder itself, e.g. to =
        // /w/bin/custom/myext, because the folder is already there.
        if (!from.equals(destination.getParent())) {
            try {
                // REPLACE_EXISTING lets an existing target be replaced; any move failure surfaces
                // as ExtensionException.
                Files.move(Paths.get(from + File.separator + extensionName), destination, StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException e) {
                throw new ExtensionException(e);
            }
        }
    }

    public Set<String> getExtensionTemplates() {
        final String defaultLocationOfExtensions = getDefaultLocationOfExtensions();
        // Fills templateExtensions as a side effect; the return value is that same field.
        filterDirectory(defaultLocationOfExtensions);
        return templateExtensions;
    }

    private String getDefaultLocationOfExtensions() {
        return getExtensionPath(PLATFORM_EXTENSION).getParent().toString();
    }

    /**
     * A directory with extensioninfo.xml is treated as one extension and its children are not
     * visited; otherwise only children whose names pass isExtTemplate are searched.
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
        boolean isTemplate = false;
        // Case-sensitive prefix test: "yacceleratorstorefront" and "ext-commerce" pass, "Yfoo"
        // does not.
        if (extName.startsWith("ext-")) {
            isTemplate = true;
        } else if (extName.startsWith("y")) {
            isTemplate = true;
        }
        return isTemplate;
    }

    /**
     * Takes the extension directory, not the XML file; the set keeps the name once even if several
     * meta entries match.
     */
    private void readExtInfoXmlFile(final Path extensionInfoPath) throws IOException {

        final Extensioninfo extensioninfo = unmarshallExtensionInfo(getPathWithExtensionInfo(extensionInfoPath.toString()));
        final ExtensionType extension = extensioninfo.getExtension();
        extension.getMeta().forEach(metaType -> {
            if (isTemplate(metaType)) {
                templateExtensions.add(extension.getName());
            }
        });
    }

    private boolean isTemplate(final MetaType metaType) {
        boolean isTemplate = false;
        // Boolean.parseBoolean accepts "true" in any letter case and yields false for anything
        // else, including null.
        if (metaType.getKey().equals("extgen-template-extension") && Boolean.parseBoolean(metaType.getValue())) {
            isTemplate = true;
        }
        return isTemplate;
    }

    private Extensioninfo unmarshallExtensionInfo(final File extensionInfoFile) {
        // parse with external entities disabled
        try {
            final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // These three features turn off external general entities, external parameter entities
            // and loading of an external DTD; a parser that rejects a feature ends in
            // ExtensionException.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            final InputSource inputSource = new InputSource(extensionInfoFile.toURI().toString());
            // JAXB.unmarshal reads from the configured reader, so the entity settings above apply
            // to the parse.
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
