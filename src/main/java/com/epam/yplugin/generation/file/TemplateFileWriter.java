/*
 * Renders a Velocity template from the plug-in class path into a Java source file in the
 * workspace, then opens that file in the UI. A wizard container calls run on a worker thread. The
 * run builds an engine, fills a context from the generator model's map, and merges the named
 * template into a string. It writes that string as ClassName.java in the folder of the model's
 * package fragment. Opening the editor is posted back to the display thread, because run does not
 * execute there.
 */
package com.epam.yplugin.generation.file;

import com.epam.yplugin.codegen.generator.GeneratorBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class TemplateFileWriter implements IRunnableWithProgress {

    private static final String LOADER_CLASS_KEY = "class.resource.loader.class";
    private static final String RESOURCE_LOADER_NAME = "class";
    private static final String CREATING_MESSAGE = "Creating file...";
    private static final String TEMPLATES_DIR = "templates/";

    private Shell shell;
    private GeneratorBase model;
    /**
     * Bare file name under the templates directory, e.g. "populator.vm".
     */
    private String templateName;

    public TemplateFileWriter(GeneratorBase model, Shell shell, String templateName) {
        this.model = model;
        this.shell = shell;
        this.templateName = templateName;
    }

    @Override
    @SneakyThrows
    public void run(IProgressMonitor monitor) {
        // Templates are loaded from the plug-in's class path through the context class loader
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // The loader is swapped before any Velocity work and restored in finally, so the caller's
        // loader comes back even when rendering or writing fails.
        thread.setContextClassLoader(getClass().getClassLoader());
        try {
            // Twenty units in total: five for engine setup, ten for rendering, and five handed to
            // a sub-monitor for the file write.
            monitor.beginTask(CREATING_MESSAGE, 20);
            VelocityEngine engine = createEngine();
            monitor.worked(5);
            String data = renderTemplate(engine);
            monitor.worked(10);
            writeFile(data, new SubProgressMonitor(monitor, 5));
        }
        catch (Exception e) {
            // Any failure is wrapped so the container rethrows it to the wizard as
            // InvocationTargetException. @SneakyThrows lets this checked exception leave a method
            // that does not declare it. monitor.done is not reached on this path.
            throw new InvocationTargetException(e);
        }
        finally {
            thread.setContextClassLoader(loader);
        }
        monitor.done();
    }

    /**
     * A fresh engine is built for each run, with one resource loader named "class" backed by
     * ClasspathResourceLoader.
     */
    private VelocityEngine createEngine() {
        VelocityEngine engine = new VelocityEngine();
        engine.setProperty("resource.loader", RESOURCE_LOADER_NAME);
        engine.setProperty(LOADER_CLASS_KEY, ClasspathResourceLoader.class.getName());
        engine.init();
        return engine;
    }

    private String renderTemplate(VelocityEngine engine) {
        VelocityContext context = buildContext();
        // The template is looked up on the class path as "templates", a forward slash, and
        // the name, e.g. "templates/populator.vm".
        Template template = engine.getTemplate(TEMPLATES_DIR + templateName);

        StringWriter stringWriter = new StringWriter();
        template.merge(context, stringWriter);

        return stringWriter.getBuffer().toString();
    }

    private void writeFile(String data, IProgressMonitor monitor) throws CoreException {
        IPackageFragment pack = model.getPackageFragment();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // The package fragment's workspace path is resolved to its folder, and the file is named
        // after the model's class name, e.g. "MyPopulator" gives "MyPopulator.java".
        IContainer container = (IContainer) root.findMember(pack.getPath());
        IFile file = container.getFile(new Path(model.getClassName() + ".java"));
        // getBytes encodes with the platform default charset.
        try (InputStream stream = new ByteArrayInputStream(data.getBytes())) {
            // An existing file is overwritten with force set and local history kept; otherwise the
            // file is created with force set.
            if (file.exists()) {
                file.setContents(stream, true, true, monitor);
            }
            else {
                file.create(stream, true, monitor);
            }
        }
        catch (IOException e) {
            // This call always throws, so revealFile is reached only after a successful write.
            toCoreException(e);
        }
        revealFile(file);
    }

    private void revealFile(IFile file) {
        // asyncExec queues the open on the UI thread and returns at once, since this code runs on
        // the worker thread.
        shell.getDisplay().asyncExec(new FileOpenTask(this, file));
    }

    private VelocityContext buildContext() {
        VelocityContext context = new VelocityContext();
        Map<String, Object> map = model.toMap();
        // Every model entry becomes a template variable under the same key.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            context.put(entry.getKey(), entry.getValue());
        }
        return context;
    }

    private void toCoreException(IOException e) throws CoreException {
        // The status carries code OK and a null message, with the IOException attached as the
        // status exception.
        Status status = new Status(IStatus.ERROR, "com.epam.yplugin", IStatus.OK, null, e);
        throw new CoreException(status);
    }
}
