package com.epam.yplugin.jaxb.extensions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webappType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="webappType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="contextroot" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="context" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="path" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webappType")
public class WebappType {

    /**
     * contextroot and context are separate attributes. Neither is derived from the other, and
     * either may be missing on its own.
     */
    @XmlAttribute(name = "contextroot")
    protected String contextroot;
    @XmlAttribute(name = "context")
    protected String context;
    /**
     * None of the three attributes is required in the schema, so each field is null when its
     * attribute is absent. No defaults or trimming are applied.
     */
    @XmlAttribute(name = "path")
    protected String path;

    /**
     * Gets the value of the contextroot property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContextroot() {
        // The attribute text is returned as written, so contextroot="" gives an empty string, not
        // null.
        return contextroot;
    }

    /**
     * Sets the value of the contextroot property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContextroot(String value) {
        this.contextroot = value;
    }

    /**
     * Gets the value of the context property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContext(String value) {
        this.context = value;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        // Setting null removes the path attribute from marshalled output.
        this.path = value;
    }

}
