/*
 * Generates a Java source file from a Velocity template and opens it in an editor, as a runnable
 * that a wizard container drives with a progress monitor. run sets the thread's context class
 * loader to the plugin's own loader. It then builds a Velocity engine that reads templates from
 * the classpath and merges the named template with a context filled from the class meta-info map.
 * Finally it writes the result into the package folder as ClassName.java. The 20 monitor units are
 * split 5, 10 and 5 across these three stages, and any failure reaches the caller wrapped in
 * InvocationTargetException.
 */
package com.epam.yplugin.generation.runnable;

import com.epam.yplugin.generation.beans.JavaClassMetaInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class ClassGenerationRunnable implements IRunnableWithProgress {
    private static final String CLASS_RESOURCE_LOADER_CLASS = "class.resource.loader.class";
    private static final String CLASS = "class";
    private static final String CREATING_FILE = "Creating file...";
    private static final String TEMPLATE_PATH = "templates/";

    private Shell shell;
    private JavaClassMetaInfo meta;
    /**
     * Template file name relative to the templates/ classpath folder, for example interceptor.vm.
     */
    private String velocityTemplateName;


    public ClassGenerationRunnable(JavaClassMetaInfo meta, Shell shell, String velocityTemplateName) {
        this.meta = meta;
        this.shell = shell;
        this.velocityTemplateName = velocityTemplateName;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // Classpath template lookups go through the context class loader, so the plugin's own
        // loader is installed for the whole generation.
        thread.setContextClassLoader(getClass().getClassLoader());
        try {
            // Create init velocity engine
            monitor.beginTask(CREATING_FILE, 20);
            VelocityEngine engine = initVelocityEngine();
            monitor.worked(5);

            // Merge template with context (where context will contain class meta info)
            String mergedTemplateContent = mergeTemplateWithContext(engine);
            monitor.worked(10);

            // Create new file with resolved content
            createFileInWorkspace(mergedTemplateContent, new SubProgressMonitor(monitor, 5));
        } catch (Exception e) {
            // Every failure is wrapped here, including the CoreException from writing the file, so
            // the wizard's performFinish sees one exception type.
            throw new InvocationTargetException(e);
        } finally {
            // Restored in finally, so the caller's thread gets its original loader back even when
            // generation fails.
            thread.setContextClassLoader(loader);
        }

        // Reached only on success, because a failure leaves run through the throw above.
        monitor.done();
    }

    private VelocityEngine initVelocityEngine() {
        VelocityEngine engine = new VelocityEngine();
        // Registers a single loader named class and binds it below to ClasspathResourceLoader, so
        // getTemplate paths are resolved on the plugin's classpath and not on the file system.
        engine.setProperty("resource.loader", CLASS);
        engine.setProperty(
                CLASS_RESOURCE_LOADER_CLASS, ClasspathResourceLoader.class.getName());
        // init must come after the properties are set, because the loader configuration is read
        // when the engine initialises.
        engine.init();
        return engine;
    }

    private String mergeTemplateWithContext(VelocityEngine engine) {
        VelocityContext context = createContextFilledWithClassMetaInfo();
        // Classpath names always use "/"; for example "interceptor.vm" becomes
        // templates/interceptor.vm.
        Template template = engine.getTemplate(TEMPLATE_PATH + velocityTemplateName);
        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        return writer.getBuffer().toString();
    }

    private void createFileInWorkspace(String mergedTemplate, IProgressMonitor monitor) throws CoreException {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // The target folder is the workspace resource at the selected package fragment's path, and
        // it is used as a container.
        IResource resource = root.findMember(meta.getPackageFragment().getPath());
        IContainer container = (IContainer) resource;
        final IFile file = container.getFile(new Path(meta.getClassName() + ".java"));

        // getBytes() encodes the merged text with the platform default charset.
        try (InputStream stream = new ByteArrayInputStream(mergedTemplate.getBytes())) {
            // An existing file is overwritten with force and history kept; otherwise a new file is
            // created with force.
            if (file.exists()) {
                file.setContents(stream, true, true, monitor);
            } else {
                file.create(stream, true, monitor);
            }
        } catch (IOException e) {
            // Only closing the in-memory stream can raise IOException here; it becomes an
            // ERROR-status CoreException.
            throwCoreException(e);
        }
        openFileInEditor(file);
    }

    private void openFileInEditor(final IFile file) {
        // The container forks run onto a worker thread, so opening the editor is queued on the
        // display thread; the write has already finished when it runs.
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchPage page =
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    IDE.openEditor(page, file, true);
                } catch (PartInitException e) {
                    //ignored
                }
            }
        });
    }

    private VelocityContext createContextFilledWithClassMetaInfo() {
        VelocityContext context = new VelocityContext();
        // Each meta-info map key becomes a template variable of the same name, so the template
        // reads a value as $key.
        for (Map.Entry<String, Object> entry : meta.getMetaInfoAsMap().entrySet()) {
            context.put(entry.getKey(), entry.getValue());
        }
        return context;
    }

    private void throwCoreException(IOException e) throws CoreException {
        IStatus status = new Status(IStatus.ERROR, "com.epam.yplugin", IStatus.OK, null, e);
        throw new CoreException(status);
    }
}
