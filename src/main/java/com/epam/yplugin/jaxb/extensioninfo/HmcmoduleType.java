/*
 * Holds the three attributes of the hmcmodule element as fields that JAXB fills and writes
 * directly, and the accessors only get or replace them.
 */
package com.epam.yplugin.jaxb.extensioninfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The optional {@code <hmcmodule .../>} of an extension. Held only so that a rewritten
 * extensioninfo.xml keeps it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hmcmoduleType")
public class HmcmoduleType {

    /**
     * Strings are kept exactly as written in the file, and a null one is left out when the element
     * is written.
     */
    @XmlAttribute(name = "extensionclassname")
    protected String extensionclassname;
    @XmlAttribute(name = "additionalclasspath")
    protected String additionalclasspath;
    /**
     * Null, not false, when the attribute is absent.
     */
    @XmlAttribute(name = "sourceavailable")
    protected Boolean sourceavailable;

    public String getExtensionclassname() {
        return extensionclassname;
    }

    public void setExtensionclassname(String value) {
        this.extensionclassname = value;
    }

    public String getAdditionalclasspath() {
        return additionalclasspath;
    }

    public void setAdditionalclasspath(String value) {
        this.additionalclasspath = value;
    }

    /**
     * Returns the boxed value, so a caller that tests it as a boolean must handle null first.
     */
    public Boolean isSourceavailable() {
        return sourceavailable;
    }

    public void setSourceavailable(Boolean value) {
        this.sourceavailable = value;
    }
}
