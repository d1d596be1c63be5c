/*
 * Base for the generation meta-info classes: pairs an Eclipse JDT package fragment with a class
 * name and exposes both as a map under the keys packageName and className, which subclasses extend
 * with their own entries.
 */
package com.epam.yplugin.generation.beans;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IPackageFragment;

public class JavaClassMetaInfo {

    private static final String CLASS_NAME = "className";

    private static final String PACKAGE_NAME = "packageName";

    private IPackageFragment packageFragment;

    private String className;

    public JavaClassMetaInfo(final IPackageFragment packageFragment, final String className) {
        setClassName(className);
        setPackageFragment(packageFragment);
    }

    public JavaClassMetaInfo(final JavaClassMetaInfo classToCopy) {
        // Copies the fragment reference and the name, so the copy shares the same package fragment
        // object as the original.
        this(classToCopy.getPackageFragment(), classToCopy.getClassName());
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(final String className) {
        this.className = className;
    }

    public IPackageFragment getPackageFragment() {
        return packageFragment;
    }

    public void setPackageFragment(final IPackageFragment packageFragment) {
        this.packageFragment = packageFragment;
    }

    /**
     * Read from the fragment on every call, so the fragment must be non-null by then.
     */
    public String getPackageName() {
        return packageFragment.getElementName();
    }

    /**
     * A new mutable HashMap on every call, so subclasses can add entries to it without touching
     * shared state.
     */
    public Map<String, Object> getMetaInfoAsMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(PACKAGE_NAME, getPackageName());
        map.put(CLASS_NAME, className);
        return map;
    }

}
