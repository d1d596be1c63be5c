package com.epam.yplugin.generation.beans;

import com.epam.yplugin.codegen.generator.GenerationOptions;

import java.util.List;

/**
 * What the extension and module pages collect for extgen/modulegen. The values are kept in the
 * fields of GenerationOptions: name is projectName, package is sourceName, template is targetName,
 * location is outputPath, the required extensions are properties, "add to localextensions" is
 * overwrite, and the backoffice widget and stylesheet choices are generateTest and generateDoc
 * (null unless chosen).
 */
public class ExtensionMetaInfo extends GenerationOptions {

    public String getName() {
        return getProjectName();
    }

    public void setName(String name) {
        setProjectName(name);
    }

    public String getPackage() {
        return getSourceName();
    }

    public void setPackage(String packageName) {
        setSourceName(packageName);
    }

    public String getTemplate() {
        return getTargetName();
    }

    public void setTemplate(String template) {
        setTargetName(template);
    }

    public String getLocation() {
        return getOutputPath();
    }

    public void setLocation(String location) {
        setOutputPath(location);
    }

    @SuppressWarnings("unchecked")
    public List<String> getRequiredExtensions() {
        return getProperties();
    }

    public void setRequiredExtensions(List<String> requiredExtensions) {
        setProperties(requiredExtensions);
    }

    public boolean isToLocalExtension() {
        return isOverwrite();
    }

    public void setToLocalExtension(boolean toLocalExtension) {
        setOverwrite(toLocalExtension);
    }

    public Boolean getCreateWidget() {
        return getGenerateTest();
    }

    public void setCreateWidget(Boolean createWidget) {
        setGenerateTest(createWidget);
    }

    public Boolean getCreateStylesheet() {
        return getGenerateDoc();
    }

    public void setCreateStylesheet(Boolean createStylesheet) {
        setGenerateDoc(createStylesheet);
    }
}
