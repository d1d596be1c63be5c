/*
 * JAXB root element "extensioninfo" of an anonymous type holding a single "extension" child, which
 * is bound to an ExtensionType field with a getter and setter.
 */
package com.epam.yplugin.jaxb.extensioninfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"extension"})
@XmlRootElement(name = "extensioninfo")
public class Extensioninfo {

    // Marked required, so a generated schema makes the element mandatory. The field itself is
    // still null until it is unmarshalled or set.
    @XmlElement(required = true)
    protected ExtensionType extension;

    public ExtensionType getExtension() {
        return extension;
    }

    public void setExtension(ExtensionType value) {
        this.extension = value;
    }
}
