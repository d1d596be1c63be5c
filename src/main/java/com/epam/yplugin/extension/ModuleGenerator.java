/*
 * Runs the modulegen Ant target and, if it succeeds, hands the rest of the work to
 * HybrisTemplateModuleManager: moveModule relocates the generated module, then loadProjects
 * imports it into the workspace. Unlike ExtensionGenerator, it neither edits localextensions.xml
 * or extensioninfo.xml nor changes a classpath. The ExtensionMetaInfo given to the constructor
 * supplies the template, name and package for the command line, and also feeds both manager calls.
 */
package com.epam.yplugin.extension;

import com.epam.yplugin.exception.ExtensionException;
import com.epam.yplugin.extension.manager.HybrisTemplateModuleManager;
import com.epam.yplugin.generation.beans.ExtensionMetaInfo;
import com.epam.yplugin.utils.HybrisAntBuildXml;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ModuleGenerator extends AntExecutor {

    private final ExtensionMetaInfo extensionMetaInfo;
    private static final String ANT_COMMAND = "modulegen";
    private static final String ANT_TEMPLATE_PARAMETER = "-Dinput.module=";
    private static final String ANT_NAME_PARAMETER = "-Dinput.name=";
    private static final String ANT_PACKAGE_PARAMETER = "-Dinput.package=";


    public ModuleGenerator(ExtensionMetaInfo extensionMetaInfo) {
        this.extensionMetaInfo = extensionMetaInfo;
    }

    @Override
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
        progressMonitor.beginTask("modulegen is being executed", 1);
        try {
            if (executeAnt()) {
                HybrisTemplateModuleManager hybrisTemplateModuleManager = new HybrisTemplateModuleManager();
                // moveModule runs before loadProjects, and both calls use the same manager
                // instance.
                hybrisTemplateModuleManager.moveModule(extensionMetaInfo);
                hybrisTemplateModuleManager.loadProjects(extensionMetaInfo, progressMonitor);
            }
        } catch (Exception e) {
            // Any failure from the Ant run, the move or the import is rewrapped as
            // ExtensionException, and done still runs on both paths.
            throw new ExtensionException(e);
        } finally {
            progressMonitor.done();
        }
    }

    /**
     * Same layout as extgen: each -D flag and its value make one argument, and -Dinput.module
     * carries the template.
     */
    @Override
    List<String> getAntParameters() {
        List<String> command = new ArrayList<>();
        command.add(HybrisAntBuildXml.getAntExecutor());
        command.add(ANT_COMMAND);
        // The template value goes into -Dinput.module, not -Dinput.template, so template tmpl
        // becomes the argument -Dinput.module=tmpl.
        command.add(ANT_TEMPLATE_PARAMETER + extensionMetaInfo.getTemplate());
        command.add(ANT_NAME_PARAMETER + extensionMetaInfo.getName());
        command.add(ANT_PACKAGE_PARAMETER + extensionMetaInfo.getPackage());
        return command;
    }
}
