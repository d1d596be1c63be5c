/*
 * Holds the package fragment and class name that generated classes need and turns them into the
 * base template model, a map under the keys packageName and className. Subclasses call
 * super.toMap() and add their own keys, so these two entries are in the models they build.
 */
package com.epam.yplugin.codegen.generator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IPackageFragment;

/**
 * GeneratorBase
 */
public class GeneratorBase {

	private static final String KEY_CLASS_NAME = "className";
	private static final String KEY_PACKAGE_NAME = "packageName";
	private IPackageFragment packageFragment;
	private String className;
	/**
	 * @param className
	 * @param packageFragment
	 */
	public GeneratorBase(IPackageFragment packageFragment,String className) {
		setClassName(className);
		setPackageFragment(packageFragment);
	}
	/**
	 * @param generatorBase
	 */
	public GeneratorBase(GeneratorBase generatorBase) {
		// Copies the package fragment and class name from another generator, so a subclass can be
		// built from a shared base.
		this(generatorBase.getPackageFragment(), generatorBase.getClassName());
	}
	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}
	/**
	 * @param className
	 *            the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}
	/**
	 * @return the packageFragment
	 */
	public IPackageFragment getPackageFragment() {
		return packageFragment;
	}
	/**
	 * @param packageFragment
	 *            the packageFragment to set
	 */
	public void setPackageFragment(IPackageFragment packageFragment) {
		this.packageFragment = packageFragment;
	}

	public String getPackageName()
	{
		// Reads the name from the package fragment, so a fragment must be set before this or toMap
		// is called.
		return packageFragment.getElementName();
	}

	/**
	 * @return the model
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put(KEY_PACKAGE_NAME, getPackageName());
		map.put(KEY_CLASS_NAME, className);
		return map;
	}
}
