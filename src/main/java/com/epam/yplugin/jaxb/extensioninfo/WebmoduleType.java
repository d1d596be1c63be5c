/*
 * JAXB binding for a web-module element: four attributes, two strings and two Boolean flags, are
 * bound by field and mirrored by getters and setters. Attributes missing from the XML read back as
 * null.
 */
package com.epam.yplugin.jaxb.extensioninfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webmoduleType")
public class WebmoduleType {

    /**
     * Webroot is the only attribute of this type marked required, so a schema generated from this
     * class declares it mandatory.
     */
    @XmlAttribute(name = "webroot", required = true)
    protected String webroot;
    @XmlAttribute(name = "additionalclasspath")
    protected String additionalclasspath;
    @XmlAttribute(name = "jspcompile")
    protected Boolean jspcompile;
    @XmlAttribute(name = "sourceavailable")
    protected Boolean sourceavailable;

    public String getWebroot() {
        return webroot;
    }

    public void setWebroot(String value) {
        this.webroot = value;
    }

    public String getAdditionalclasspath() {
        return additionalclasspath;
    }

    public void setAdditionalclasspath(String value) {
        this.additionalclasspath = value;
    }

    /**
     * Like isSourceavailable, this returns a Boolean wrapper that is null when the attribute was
     * absent, so unbox it with care.
     */
    public Boolean isJspcompile() {
        return jspcompile;
    }

    public void setJspcompile(Boolean value) {
        this.jspcompile = value;
    }

    public Boolean isSourceavailable() {
        return sourceavailable;
    }

    public void setSourceavailable(Boolean value) {
        this.sourceavailable = value;
    }
}
