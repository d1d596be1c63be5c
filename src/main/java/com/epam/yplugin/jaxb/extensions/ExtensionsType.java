package com.epam.yplugin.jaxb.extensions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extensionsType complex type: the {@code <extensions>} element of
 * localextensions.xml.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="extensionsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="path" type="{}scanType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="extension" type="{}extensionType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionsType", propOrder = {
    "path",
    "extension"
})
public class ExtensionsType {

    @XmlElement(name = "path")
    protected List<ScanType> path;
    @XmlElement(name = "extension")
    protected List<ExtensionType> extension;

    /**
     * Gets the value of the path property: the {@code <path dir=".."/>} folders to scan.
     * 
     * <p>This accessor returns a live list, never null, so a modification is part of the object.
     * 
     */
    public List<ScanType> getPath() {
        if (path == null) {
            path = new ArrayList<ScanType>();
        }
        return this.path;
    }

    /**
     * Gets the value of the extension property: the {@code <extension name=".."/>} and
     * {@code <extension dir=".."/>} entries.
     * 
     * <p>This accessor returns a live list, never null, so a modification is part of the object.
     * 
     */
    public List<ExtensionType> getExtension() {
        if (extension == null) {
            extension = new ArrayList<ExtensionType>();
        }
        return this.extension;
    }

}
