/*
 * Models one bean element of a Spring XML configuration: its raw attributes, its properties in
 * order, an optional parent definition, the resource it came from and an alias. Attribute lookups
 * go through getAttributes, so a map passed to setAttributes is used directly. getClassName walks
 * up the parent chain until a definition has a class attribute, and it falls back to
 * java.lang.Object.
 */
package com.epam.yplugin.generation.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

import com.epam.yplugin.generation.entity.SpringConstants.Attributes;

/**
 * Bean definition representation in spring configuration
 */
public class BeanDefinition {

    /**
     * Starts empty, so lookups on a new instance return null or false rather than failing.
     */
    private Map<String, String> attributes = new HashMap<>();

    private List<BeanProperty> properties = new ArrayList<>();

    private BeanDefinition parent;

    private IResource resource;

    private String alias;

    /**
     * Prefers id over name and returns null when neither is present. The test checks only that the
     * key exists, so an id key mapped to null returns null without trying name.
     */
    public String getNameOrId() {
        String result = null;
        if (containsAttribute(Attributes.ID)) {
            result = getAttribute(Attributes.ID);
        } else if (containsAttribute(Attributes.NAME)) {
            result = getAttribute(Attributes.NAME);
        }
        return result;
    }

    public String getAttribute(String attributeName) {
        return getAttributes().get(attributeName);
    }

    /**
     * A linear scan that returns the first property with an equal name in list order. A null name
     * never matches and gives null.
     */
    public BeanProperty getProperty(final String name) {
        for (BeanProperty beanProperty : properties) {
            if (name != null && name.equals(beanProperty.getName())) {
                return beanProperty;
            }
        }
        return null;
    }

    public boolean containsAttribute(final String attributeName) {
        return getAttributes().containsKey(attributeName);
    }

    /**
     * Returns Class name from class attribute, or from parent
     *
     * @return class name
     */
    public String getClassName() {
        // Recurses through parents. For example, a child without a class whose parent has class
        // "a.B" returns "a.B".
        if (containsAttribute(Attributes.CLASS)) {
            return getAttribute(Attributes.CLASS);
        } else {
            return getClassNameFromParent();
        }
    }

    /**
     * Returns Class name of the parent, or java.lang.Object if there is no parent
     *
     * @return class name
     */
    private String getClassNameFromParent() {
        if (getParent() != null) {
            return getParent().getClassName();
        } else {
            return Object.class.getName();
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public List<BeanProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<BeanProperty> properties) {
        this.properties = properties;
    }

    public BeanDefinition getParent() {
        return parent;
    }

    public void setParent(BeanDefinition parent) {
        this.parent = parent;
    }

    public IResource getResource() {
        return resource;
    }

    public void setResource(final IResource resource) {
        this.resource = resource;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
