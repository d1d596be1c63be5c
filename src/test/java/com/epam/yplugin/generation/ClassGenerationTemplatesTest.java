/*
 * Runs ClassGenerationRunnable with interceptor.vm and populator.vm and captures the single file
 * it creates in a mocked workspace. It checks the rendered Java for key declarations and then
 * compiles it with the system Java compiler. The compile classpath is a set of classes built once,
 * in @BeforeAll, from the sources under stubs/platform-api into a temporary folder shared by the
 * class. The populator tests also load model classes from that folder through an isolated class
 * loader, so the template can find which properties to copy. Each test compiles into its own
 * temporary folder.
 */
package com.epam.yplugin.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.epam.yplugin.generation.beans.InterceptorMetaInfo;
import com.epam.yplugin.generation.beans.JavaClassMetaInfo;
import com.epam.yplugin.generation.beans.PopulatorMetaInfo;
import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.runnable.ClassGenerationRunnable;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.MockedStatic;

/**
 * templates/interceptor.vm and templates/populator.vm rendered by ClassGenerationRunnable (the file it writes into a
 * mock workspace) and compiled against minimal stand-ins of the platform types (src/test/resources/generation).
 */
class ClassGenerationTemplatesTest {

    /**
     * Relative path, so it is resolved against the working directory the tests run in.
     */
    private static final Path PLATFORM_API = Path.of("stubs/platform-api");

    @TempDir
    static Path platformClasses;

    /**
     * Per-test folder for the generated source tree and its compiled classes.
     */
    @TempDir
    Path tmp;

    /**
     * Each row gives the interface, the method it must implement and a package. The last row's ''
     * is an empty string, which renders a class in the default package.
     */
    @ParameterizedTest
    @CsvSource({"ValidateInterceptor,onValidate,com.acme.interceptors", "PrepareInterceptor,onPrepare,com.acme.interceptors",
            "LoadInterceptor,onLoad,com.acme.interceptors", "RemoveInterceptor,onRemove,com.acme.interceptors",
            "InitDefaultsInterceptor,onInitDefaults,''"})
    void interceptorTemplateGivesACompilingInterceptorOfEachKind(String kind, String method, String packageName)
            throws Exception {
        InterceptorMetaInfo meta = new InterceptorMetaInfo(packageFragment(packageName), "ProductInterceptor");
        meta.setImplementedInterceptorInterface(kind);
        meta.setInterceptorMethodName(method);
        meta.setTargetTypeClass("com.acme.model.ProductModel");

        String java = render(meta, "interceptor.vm");

        assertTrue(java.contains("public class ProductInterceptor implements " + kind + "<ProductModel>"), java);
        assertTrue(java.contains("public void " + method + "(final ProductModel model, final InterceptorContext context)"), java);
        // The package statement must appear only when the package name is non-empty.
        assertEquals(packageName.isEmpty(), !java.contains("package "), java);
        // For the empty package, replace yields "" and resolve("") leaves the src folder
        // unchanged, so the file is written straight into src.
        compile(packageName, "ProductInterceptor", java);
    }

    /**
     * The flag decides whether the class implements Populator or extends AbstractConverter. Both
     * are checked with the same source and target types.
     */
    @ParameterizedTest
    @CsvSource({"false,implements Populator<ProductModel, ProductData>", "true,extends AbstractConverter<ProductModel, ProductData>"})
    void populatorTemplateGivesACompilingPopulatorCopyingTheMatchingProperties(boolean extendsConverter, String declaration)
            throws Exception {
        PopulatorMetaInfo meta = new PopulatorMetaInfo(packageFragment("com.acme.populators"), "ProductPopulator");
        meta.setSourceClass("com.acme.model.ProductModel");
        meta.setTargetClass("com.acme.data.ProductData");
        meta.setExtendsAbstractConverter(extendsConverter);
        BeanDefinition converter = new BeanDefinition();
        converter.getAttributes().put("id", "productConverter");
        meta.setConverter(converter);
        // The null parent hides the test's own classpath, so only classes compiled into
        // platformClasses, plus the bootstrap classes, can be loaded when the template inspects
        // ProductModel and ProductData.
        meta.setClassLoader(new URLClassLoader(new URL[] {platformClasses.toUri().toURL()}, null));

        String java = render(meta, "populator.vm");

        assertTrue(java.contains("public class ProductPopulator " + declaration), java);
        // The converter's id from the BeanDefinition attributes is expected in the generated
        // comment text.
        assertTrue(java.contains("for the productConverter converter"), java);
        assertTrue(java.contains("\t\ttarget.setCode(source.getCode());\n"), java);
        assertTrue(java.contains("\t\ttarget.setStock(source.getStock());\n"), java);
        // Only code and stock get a copy line. name and the variants collection must produce none.
        assertFalse(java.contains("setName"), java);
        assertFalse(java.contains("setVariants"), "collections of other element types are not copied: " + java);
        compile("com.acme.populators", "ProductPopulator", java);
    }

    @Test
    void populatorOfClassesThatCannotBeLoadedGetsAnEmptyBody() throws Exception {
        PopulatorMetaInfo meta = new PopulatorMetaInfo(packageFragment("com.acme.populators"), "ProductPopulator");
        meta.setSourceClass("com.acme.model.ProductModel");
        meta.setTargetClass("com.acme.data.ProductData");
        // A loader with no URLs and a null parent cannot load the com.acme classes. The template
        // must then still give compilable code, with no set calls and no Javadoc.
        meta.setClassLoader(new URLClassLoader(new URL[0], null));

        String java = render(meta, "populator.vm");

        assertFalse(java.contains("target.set"), java);
        assertFalse(java.contains("/**"), java);
        compile("com.acme.populators", "ProductPopulator", java);
    }

    /** runs ClassGenerationRunnable; returns what it writes into the package folder */
    private String render(JavaClassMetaInfo meta, String template) throws Exception {
        // Every create call on the mocked file decodes the stream it gets as UTF-8 and records it.
        // This is how the generated text is captured.
        IFile file = mock(IFile.class);
        List<String> written = new ArrayList<>();
        doAnswer(call -> written.add(new String(((InputStream) call.getArgument(0)).readAllBytes(), StandardCharsets.UTF_8)))
                .when(file).create(any(InputStream.class), anyBoolean(), any(IProgressMonitor.class));
        IFolder folder = mock(IFolder.class);
        // The folder returns the same mocked file for any path, so the file name the runnable
        // chooses does not matter.
        when(folder.getFile(any(IPath.class))).thenReturn(file);
        IWorkspaceRoot root = mock(IWorkspaceRoot.class);
        // Only the package fragment's own path resolves to the folder. A lookup under another path
        // gets Mockito's default of null.
        when(root.findMember(meta.getPackageFragment().getPath())).thenReturn(folder);
        IWorkspace workspace = mock(IWorkspace.class);
        when(workspace.getRoot()).thenReturn(root);
        Shell shell = new Shell(Display.getDefault());
        // The static mock of ResourcesPlugin.getWorkspace lasts only for this try block, so run
        // has to finish before the block closes. The shell is disposed in finally even if run
        // throws.
        try (MockedStatic<ResourcesPlugin> resourcesPlugin = mockStatic(ResourcesPlugin.class)) {
            resourcesPlugin.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);
            new ClassGenerationRunnable(meta, shell, template).run(new NullProgressMonitor());
        } finally {
            shell.dispose();
        }
        // Exactly one file must have been created. Zero or two writes fail here before the text is
        // used.
        assertEquals(1, written.size());
        return written.get(0);
    }

    private IPackageFragment packageFragment(String name) {
        IPackageFragment packageFragment = mock(IPackageFragment.class);
        when(packageFragment.getElementName()).thenReturn(name);
        // The path is /training/src/ followed by the name. For the empty package this is just
        // /training/src/.
        when(packageFragment.getPath()).thenReturn(org.eclipse.core.runtime.Path.fromPortableString("/training/src/" + name));
        return packageFragment;
    }

    /** the stand-in platform types, compiled once */
    @BeforeAll
    static void compilePlatformApi() throws Exception {
        // Walks the folder recursively and keeps every .java file, so nested package directories
        // are included.
        List<File> sources;
        try (Stream<Path> files = Files.walk(PLATFORM_API)) {
            sources = files.filter(file -> file.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        compile(sources, platformClasses);
    }

    /** compiles the given class against the stand-in platform types */
    private void compile(String packageName, String className, String java) throws Exception {
        // Lays the source out by package directories under tmp/src, as javac expects for a class
        // declared in that package.
        Path source = tmp.resolve("src").resolve(packageName.replace('.', '/')).resolve(className + ".java");
        Files.createDirectories(source.getParent());
        Files.writeString(source, java);
        // createDirectories returns the classes path and does nothing if it already exists, so
        // repeated compiles in one test reuse it.
        compile(List.of(source.toFile()), Files.createDirectories(tmp.resolve("classes")));
    }

    private static void compile(List<File> sources, Path classes) throws Exception {
        // The system compiler exists only when the tests run on a JDK. On a plain runtime this
        // returns null.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null)) {
            // Classes go to the given folder, and platformClasses is the classpath, even while it
            // is being filled in @BeforeAll. Errors are collected in diagnostics instead of being
            // printed.
            boolean compiled = compiler.getTask(null, fileManager, diagnostics,
                    List.of("-d", classes.toString(), "-classpath", platformClasses.toString()), null,
                    fileManager.getJavaFileObjectsFromFiles(sources)).call();
            // A failed compile reports every diagnostic and the source list in the assertion
            // message.
            assertTrue(compiled, diagnostics.getDiagnostics() + "\n" + sources);
        }
    }
}
