/*
 * JAXB binding for a core-module element of the extension-info XML: seven optional attributes map
 * onto three String fields and four Boolean flags, with plain getters and setters. Access is by
 * field, so JAXB reads and writes the fields directly during unmarshalling and marshalling. The
 * accessors serve only Java callers, and JAXB never runs any logic added to them.
 */
package com.epam.yplugin.jaxb.extensioninfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "coremoduleType")
public class CoremoduleType {

    @XmlAttribute(name = "additionalclasspath")
    protected String additionalclasspath;
    @XmlAttribute(name = "packageroot")
    protected String packageroot;
    @XmlAttribute(name = "manager")
    protected String manager;
    /**
     * The flags are Boolean wrappers, so an absent attribute stays null rather than reading as
     * false. A null field is left out when marshalling.
     */
    @XmlAttribute(name = "sourceavailable")
    protected Boolean sourceavailable;
    @XmlAttribute(name = "generated")
    protected Boolean generated;
    @XmlAttribute(name = "java5")
    protected Boolean java5;
    @XmlAttribute(name = "generatePartOf")
    protected Boolean generatePartOf;

    public String getAdditionalclasspath() {
        return additionalclasspath;
    }

    public void setAdditionalclasspath(String value) {
        this.additionalclasspath = value;
    }

    public String getPackageroot() {
        return packageroot;
    }

    public void setPackageroot(String value) {
        this.packageroot = value;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String value) {
        this.manager = value;
    }

    /**
     * Returns the wrapper itself, which may be null. Unboxing it straight into a boolean throws
     * NullPointerException when the attribute was absent.
     */
    public Boolean isSourceavailable() {
        return sourceavailable;
    }

    public void setSourceavailable(Boolean value) {
        this.sourceavailable = value;
    }

    public Boolean isGenerated() {
        return generated;
    }

    public void setGenerated(Boolean value) {
        this.generated = value;
    }

    public Boolean isJava5() {
        return java5;
    }

    public void setJava5(Boolean value) {
        this.java5 = value;
    }

    public Boolean isGeneratePartOf() {
        return generatePartOf;
    }

    public void setGeneratePartOf(Boolean value) {
        this.generatePartOf = value;
    }
}
