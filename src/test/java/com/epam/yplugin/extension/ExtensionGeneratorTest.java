/*
 * Runs ExtensionGenerator and ModuleGenerator on a real copy of the stubs/platform/hybris tree in
 * a per-test temp folder, while the Eclipse workspace and the plugin activator are Mockito mocks.
 * The static mocks make ResourcesPlugin.getWorkspace return a workspace whose root builds a fresh
 * project mock per getProject call, and whose loadProjectDescription reads the name from the
 * .project file on disk. When a generator calls create() on a project, the answer records the name
 * in imported and maps the name to the description's folder, so later getLocation calls on that
 * name return that folder. Both static mocks are opened before and closed after each test, since a
 * second mockStatic of the same class on a thread fails while one is still open.
 */
package com.epam.yplugin.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.epam.yplugin.Activator;
import com.epam.yplugin.constants.HybrisPreferencesConstants;
import com.epam.yplugin.exception.ExtensionException;
import com.epam.yplugin.generation.beans.ExtensionMetaInfo;
import com.epam.yplugin.generation.wizards.pages.NewModuleWizardPage;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * extgen and modulegen run by the real Apache Ant on a copy of the platform stand-in (stubs/platform); the Eclipse
 * workspace around them is a mock whose projects are folders of that copy.
 */
class ExtensionGeneratorTest {

    /**
     * JUnit gives each test a new empty folder, which holds both the copied hybris tree and the
     * generation target.
     */
    @TempDir
    Path tmp;

    /**
     * Root of this test's copy of the tree; generators edit config/localextensions.xml here, so
     * every test starts from the unedited file.
     */
    private Path hybris;
    /**
     * Target folder chosen for generation, kept outside the hybris copy so tests can assert
     * nothing was written under bin/custom.
     */
    private Path location;
    /** workspace project name -> folder; created projects are added when imported */
    private final Map<String, Path> projects = new HashMap<>();
    /**
     * Project names in the order create() was called on them; the failure tests expect it to stay
     * empty.
     */
    private final List<String> imported = new ArrayList<>();
    /** workspace projects that already exist, so creating them fails */
    private final Set<String> existing = new HashSet<>();
    /**
     * Keyed by mock identity, since Mockito does not stub equals or hashCode; create() looks up
     * its description argument here to find the imported folder.
     */
    private final Map<IProjectDescription, Path> descriptions = new HashMap<>();
    /**
     * Unstubbed getBoolean answers false, so classpath rewriting stays off unless a test stubs
     * EXTENSION_CLASSPATH_REQUIRED.
     */
    private final IPreferenceStore preferences = mock(IPreferenceStore.class);
    /**
     * Returned only inside the test that statically mocks JavaCore.create; its raw classpath
     * starts empty, so that test can expect exactly two written entries.
     */
    private final IJavaProject javaProject = mock(IJavaProject.class);
    /**
     * Stored in fields so close() can release them after each test.
     */
    private MockedStatic<ResourcesPlugin> resourcesPlugin;
    private MockedStatic<Activator> activator;

    /**
     * Registers platform and config as existing projects with real locations; any other name has
     * no location until create() is called for it.
     */
    @BeforeEach
    void standInWorkspace() throws Exception {
        // Copying per test keeps one test's edits to the tree from reaching the next.
        hybris = copy(Path.of("stubs/platform/hybris"), tmp.resolve("hybris"));
        location = Files.createDirectories(tmp.resolve("elsewhere"));
        projects.put("platform", hybris.resolve("bin/platform"));
        projects.put("config", hybris.resolve("config"));

        IWorkspaceRoot root = mock(IWorkspaceRoot.class);
        // thenAnswer, not thenReturn, so every call gets a new mock whose stubs read the shared
        // maps when they are called rather than when the mock was made.
        when(root.getProject(anyString())).thenAnswer(call -> project(call.getArgument(0)));
        IWorkspace workspace = mock(IWorkspace.class);
        when(workspace.getRoot()).thenReturn(root);
        // Each loaded description is a new mock that remembers its .project folder in
        // descriptions.
        when(workspace.loadProjectDescription(any(IPath.class))).thenAnswer(call -> description(call.getArgument(0)));
        resourcesPlugin = mockStatic(ResourcesPlugin.class);
        // Any code calling ResourcesPlugin.getWorkspace during the test gets the mock workspace.
        resourcesPlugin.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);

        Activator plugin = mock(Activator.class);
        when(plugin.getPreferenceStore()).thenReturn(preferences);
        activator = mockStatic(Activator.class);
        // Activator.getDefault().getPreferenceStore() reaches the preferences mock.
        activator.when(Activator::getDefault).thenReturn(plugin);
        // An empty array rather than null, so code reading the raw classpath gets a valid empty
        // classpath.
        when(javaProject.getRawClasspath()).thenReturn(new IClasspathEntry[0]);
    }

    @AfterEach
    void close() {
        // Without closing, the next test's mockStatic of ResourcesPlugin or Activator on this
        // thread would fail.
        resourcesPlugin.close();
        activator.close();
    }

    @Test
    void extgenMakesTheExtensionAtTheLocationRegistersAndImportsIt() throws Exception {
        // yempty template with package org.training, so the generated constants class lands under
        // src/org/training/constants.
        new ExtensionGenerator(extension("training", Arrays.asList("mycore", "myfacades"), true))
                .run(new NullProgressMonitor());

        Path extension = location.resolve("training");
        assertTrue(Files.exists(extension.resolve("src/org/training/constants/ExtensionConstants.java")));
        // The extension must be created at the chosen location, not in the default custom folder.
        assertFalse(Files.exists(hybris.resolve("bin/custom/training")));
        assertEquals(List.of("training"), imported);
        String localExtensions = Files.readString(hybris.resolve("config/localextensions.xml"));
        // The new extension is registered by absolute dir and name, while required extensions are
        // checked by name only.
        assertTrue(localExtensions.contains("<extension dir=\"" + extension + "\" name=\"training\"/>"), localExtensions);
        assertTrue(localExtensions.contains("<extension name=\"myfacades\"/>"), localExtensions);
        String extensionInfo = Files.readString(extension.resolve("extensioninfo.xml"));
        assertTrue(extensionInfo.contains("<extension name=\"training\">"), extensionInfo);
        assertTrue(extensionInfo.contains("<requires-extension name=\"mycore\"/>"), extensionInfo);
        assertTrue(extensionInfo.contains("<requires-extension name=\"myfacades\"/>"), extensionInfo);
        // The template's own extension name must be replaced in the generated extensioninfo.xml.
        assertFalse(extensionInfo.contains("extgen-template-extension"), extensionInfo);
    }

    @Test
    void withoutAddToLocalExtensionsTheConfigIsLeftAsItWas() throws Exception {
        // Raw bytes are read before the run so the file can be compared whole afterwards.
        byte[] before = Files.readAllBytes(hybris.resolve("config/localextensions.xml"));

        new ExtensionGenerator(extension("training", List.of(), false)).run(new NullProgressMonitor());

        // The extension is still generated; only the config registration is skipped.
        assertTrue(Files.exists(location.resolve("training/.project")));
        assertEquals(new String(before), Files.readString(hybris.resolve("config/localextensions.xml")));
    }

    @Test
    void enabledClasspathRewritingAddsEachRequiredExtensionAsAProjectDependency() throws Exception {
        when(preferences.getBoolean(HybrisPreferencesConstants.EXTENSION_CLASSPATH_REQUIRED)).thenReturn(true);
        List<IClasspathEntry> written = new ArrayList<>();
        // Captures every entry passed to setRawClasspath; the cast is needed because getArgument
        // is generic.
        doAnswer(call -> written.addAll(Arrays.asList((IClasspathEntry[]) call.getArgument(0)))).when(javaProject)
                .setRawClasspath(any(IClasspathEntry[].class), any());

        // CALLS_REAL_METHODS keeps every JavaCore static method real except the stubbed create,
        // and the try block closes the static mock before the assertions run.
        try (MockedStatic<JavaCore> javaCore = mockStatic(JavaCore.class, Mockito.CALLS_REAL_METHODS)) {
            javaCore.when(() -> JavaCore.create(any(IProject.class))).thenReturn(javaProject);
            new ExtensionGenerator(extension("training", Arrays.asList("mycore", "myfacades"), false))
                    .run(new NullProgressMonitor());
        }

        // One project entry per required extension, in the order given; a project entry's path is
        // the workspace path of the project, as in /mycore.
        assertEquals(2, written.size());
        assertEquals(IClasspathEntry.CPE_PROJECT, written.get(0).getEntryKind());
        assertEquals("/mycore", written.get(0).getPath().toString());
        assertEquals("/myfacades", written.get(1).getPath().toString());
    }

    @Test
    void anUnknownTemplateFailsBeforeAnythingIsImported() {
        // The run only fails because it is given a template name that does not exist.
        ExtensionMetaInfo meta = extension("training", List.of(), true);
        meta.setTemplate("nosuchtemplate");

        assertThrows(RuntimeException.class, () -> new ExtensionGenerator(meta).run(new NullProgressMonitor()));
        assertTrue(imported.isEmpty());
        // The failure happens before any project is imported or any folder is created at the
        // location.
        assertFalse(Files.exists(location.resolve("training")));
    }

    @Test
    void aFailedExtgenLeavesAnEarlierFolderOfThatNameAlone() throws Exception {
        // A folder with a .project named training already sits where the default custom folder
        // would put the extension.
        Path earlier = Files.createDirectories(hybris.resolve("bin/custom/training"));
        Files.writeString(earlier.resolve(".project"), "<projectDescription><name>training</name></projectDescription>");
        ExtensionMetaInfo meta = extension("training", List.of(), true);
        meta.setTemplate("nosuchtemplate");

        assertThrows(RuntimeException.class, () -> new ExtensionGenerator(meta).run(new NullProgressMonitor()));
        assertTrue(imported.isEmpty());
        // The earlier folder's .project must survive the failed run.
        assertTrue(Files.exists(earlier.resolve(".project")));
    }

    @Test
    void modulegenMakesEachSubExtensionOfTheModuleAndImportsThem() throws Exception {
        // module() asks for an accelerator module named shop at the location, which yields the
        // sub-extensions shopcore and shopfacades under location/shop.
        new ModuleGenerator(module()).run(new NullProgressMonitor());

        assertTrue(Files.exists(location.resolve("shop/shopcore/src/com/acme/shop/core/constants/ExtensionConstants.java")));
        assertTrue(Files.exists(location.resolve("shop/shopfacades/resources/shopfacades-spring.xml")));
        assertFalse(Files.exists(hybris.resolve("bin/custom/shop")));
        // Sorting with null uses natural order, because the order of the imports is not checked.
        imported.sort(null);
        assertEquals(List.of("shopcore", "shopfacades"), imported);
    }

    @Test
    void aModuleWhoseSubExtensionCannotBeImportedFails() {
        // Must run before the generator, since project() reads existing when the workspace hands
        // out the shopcore mock and makes its create() throw.
        existing.add("shopcore");

        // The CoreException from one sub-extension's import surfaces as an ExtensionException from
        // the module run.
        assertThrows(ExtensionException.class, () -> new ModuleGenerator(module()).run(new NullProgressMonitor()));
    }

    @Test
    void aModuleNameTakenAtTheChosenLocationKeepsThePageIncomplete() throws Exception {
        // Creating training/trainingcore first makes the chosen location already hold a module
        // folder by that name.
        Files.createDirectories(location.resolve("training/trainingcore"));
        // Building the page needs a real SWT display and shell.
        Shell shell = new Shell(Display.getDefault());
        try {
            NewModuleWizardPage page = new NewModuleWizardPage("module");
            page.createControl(shell);
            // With the page's initial location the name is free, so the page starts complete.
            assertTrue(page.isPageComplete());

            // The location field is private, so reflection with setAccessible is used to reach it.
            java.lang.reflect.Field locationText = NewModuleWizardPage.class.getDeclaredField("moduleLocationText");
            locationText.setAccessible(true);
            ((Text) locationText.get(page)).setText(location.toString());

            // SWT's setText sends a Modify event at once, so the page has checked the new location
            // before this assertion.
            assertFalse(page.isPageComplete());
        } finally {
            // Disposed in finally so a failing assertion does not leave the shell open.
            shell.dispose();
        }
    }

    /**
     * No required extensions and no localextensions flag are set for the module.
     */
    private ExtensionMetaInfo module() {
        ExtensionMetaInfo meta = new ExtensionMetaInfo();
        meta.setName("shop");
        meta.setPackage("com.acme.shop");
        meta.setTemplate("accelerator");
        meta.setLocation(location.toString());
        return meta;
    }

    /**
     * Package is org plus the name, so "training" gives org.training; the template is always
     * yempty unless a test replaces it.
     */
    private ExtensionMetaInfo extension(String name, List<String> required, boolean toLocalExtensions) {
        ExtensionMetaInfo meta = new ExtensionMetaInfo();
        meta.setName(name);
        meta.setPackage("org." + name);
        meta.setTemplate("yempty");
        meta.setLocation(location.toString());
        meta.setRequiredExtensions(required);
        meta.setToLocalExtension(toLocalExtensions);
        return meta;
    }

    /**
     * The workspace calls this for each getProject, so all state lives in the test's maps, not in
     * the returned mock.
     */
    private IProject project(String name) throws Exception {
        IProject project = mock(IProject.class);
        when(project.getName()).thenReturn(name);
        // Read when called: null until create() has put the name into projects, then the folder of
        // its .project.
        when(project.getLocation()).thenAnswer(call -> projects.containsKey(name)
                ? org.eclipse.core.runtime.Path.fromOSString(projects.get(name).toString()) : null);
        // Every project mock reports the Java nature.
        when(project.hasNature(JavaCore.NATURE_ID)).thenReturn(true);
        // create() imports the folder of the description's .project as this project
        doAnswer(call -> {
            // Maps the name to the folder that loadProjectDescription recorded for this
            // description mock.
            projects.put(name, descriptions.get(call.getArgument(0)));
            imported.add(name);
            return null;
        }).when(project).create(any(IProjectDescription.class), any());
        // Stubbing create() a second time overrides the doAnswer above, so an existing name throws
        // and is never added to imported.
        if (existing.contains(name)) {
            doThrow(new CoreException(Status.error(name + " exists"))).when(project).create(any(IProjectDescription.class), any());
        }
        return project;
    }

    /** the name from the .project file */
    private IProjectDescription description(IPath dotProject) throws Exception {
        // Converts the Eclipse IPath to a java.nio Path to read the file.
        Path file = Path.of(dotProject.toOSString());
        // Takes the text of the first name element in the file; [^<]+ stops the match at the next
        // tag.
        Matcher name = Pattern.compile("<name>([^<]+)</name>").matcher(Files.readString(file));
        // A .project without a name element fails the test from inside the generator's call.
        assertTrue(name.find());
        IProjectDescription description = mock(IProjectDescription.class);
        when(description.getName()).thenReturn(name.group(1));
        // The key is this mock's identity, which create() later looks up.
        descriptions.put(description, file.getParent());
        return description;
    }

    /**
     * Files.walk yields each folder before its contents, so folders exist before files are copied
     * into them; the root itself relativizes to an empty path and resolves to the target, which
     * Files.copy creates as an empty folder.
     */
    private static Path copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string lets it join a target on any file
                // system; without REPLACE_EXISTING a file that already exists would fail the copy.
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        return to;
    }
}
