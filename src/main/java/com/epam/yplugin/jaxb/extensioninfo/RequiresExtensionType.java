package com.epam.yplugin.jaxb.extensioninfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One {@code <requires-extension name=".."/>} entry of an extension: the name of another extension
 * this one depends on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "requires-extensionType")
public class RequiresExtensionType {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
