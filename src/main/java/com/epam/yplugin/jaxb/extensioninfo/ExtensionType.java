/*
 * Binds one extension entry of extensioninfo.xml to plain fields that JAXB reads and writes
 * directly, because access is by field. The accessors only read or replace those fields. On output
 * the child elements follow propOrder, with requires-extension entries first and meta entries
 * last, and every other value is an attribute.
 */
package com.epam.yplugin.jaxb.extensioninfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The {@code <extension>} element of extensioninfo.xml (not the one of localextensions.xml, which is
 * {@code jaxb.extensions.ExtensionType}). The list getters return the live list, never null, so
 * callers add to it directly. A rewritten file keeps only what is held here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionType", propOrder = {"requiresExtension", "coremodule", "webmodule", "hmcmodule", "meta"})
public class ExtensionType {

    // The Java field name differs from the hyphenated tag, so this annotation maps the element
    // name, while propOrder lists the field name.
    @XmlElement(name = "requires-extension")
    protected List<RequiresExtensionType> requiresExtension;
    // Each module child stays null when its element is missing from the file, and JAXB leaves a
    // null one out when the object is written back.
    protected CoremoduleType coremodule;
    protected WebmoduleType webmodule;
    protected HmcmoduleType hmcmodule;
    // With no annotation, the field name itself gives the element name meta.
    protected List<MetaType> meta;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "abstractclassprefix")
    protected String abstractclassprefix;
    @XmlAttribute(name = "classprefix")
    protected String classprefix;
    @XmlAttribute(name = "managername")
    protected String managername;
    @XmlAttribute(name = "managersuperclass")
    protected String managersuperclass;
    @XmlAttribute(name = "description")
    protected String description;
    /**
     * Null when absent, like the module flags.
     */
    @XmlAttribute(name = "jaloLogicFree")
    protected Boolean jaloLogicFree;
    @XmlAttribute(name = "usemaven")
    protected Boolean usemaven;

    // The list is created on the first call, so an extension with no requires-extension entries
    // gets an empty list. There is no setter, so entries are added through the returned list.
    public List<RequiresExtensionType> getRequiresExtension() {
        if (requiresExtension == null) {
            requiresExtension = new ArrayList<>();
        }
        return requiresExtension;
    }

    public CoremoduleType getCoremodule() {
        return coremodule;
    }

    public void setCoremodule(CoremoduleType value) {
        this.coremodule = value;
    }

    public WebmoduleType getWebmodule() {
        return webmodule;
    }

    public void setWebmodule(WebmoduleType value) {
        this.webmodule = value;
    }

    public HmcmoduleType getHmcmodule() {
        return hmcmodule;
    }

    public void setHmcmodule(HmcmoduleType value) {
        this.hmcmodule = value;
    }

    // Created on first use in the same way as getRequiresExtension, and entries keep their
    // document order.
    public List<MetaType> getMeta() {
        if (meta == null) {
            meta = new ArrayList<>();
        }
        return meta;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getAbstractclassprefix() {
        return abstractclassprefix;
    }

    public void setAbstractclassprefix(String value) {
        this.abstractclassprefix = value;
    }

    public String getClassprefix() {
        return classprefix;
    }

    public void setClassprefix(String value) {
        this.classprefix = value;
    }

    public String getManagername() {
        return managername;
    }

    public void setManagername(String value) {
        this.managername = value;
    }

    public String getManagersuperclass() {
        return managersuperclass;
    }

    public void setManagersuperclass(String value) {
        this.managersuperclass = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // Returns the boxed value, so unboxing it in a condition throws NullPointerException when the
    // attribute is absent.
    public Boolean isJaloLogicFree() {
        return jaloLogicFree;
    }

    public void setJaloLogicFree(Boolean value) {
        this.jaloLogicFree = value;
    }

    // Has the same null case as isJaloLogicFree.
    public Boolean isUsemaven() {
        return usemaven;
    }

    public void setUsemaven(Boolean value) {
        this.usemaven = value;
    }
}
