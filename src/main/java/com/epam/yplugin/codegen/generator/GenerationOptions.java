/*
 * Holds the choices for one generation run as plain mutable properties: project, source and target
 * names, output path, a property list and flags for overwriting and for generating tests and docs.
 * Nothing is checked or derived here; each setter stores what it is given and each getter returns
 * it.
 */
package com.epam.yplugin.codegen.generator;

import java.util.List;

/**
 * GenerationOptions
 */
public class GenerationOptions {

	private String projectName;

	private String sourceName;

	private String targetName;

	private String outputPath;

	private List properties;
	
	private boolean overwrite;

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * A boxed Boolean, unlike overwrite, so it reads null until set; unboxing it before then
	 * throws a NullPointerException.
	 */
	private Boolean generateTest;

	private Boolean generateDoc;

	public Boolean getGenerateTest() {
		return generateTest;
	}

	public void setGenerateTest(Boolean generateTest) {
		this.generateTest = generateTest;
	}

	public Boolean getGenerateDoc() {
		return generateDoc;
	}

	public void setGenerateDoc(Boolean generateDoc) {
		this.generateDoc = generateDoc;
	}

	public List getProperties() {
		return properties;
	}

	public void setProperties(List properties) {
		this.properties = properties;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

}
