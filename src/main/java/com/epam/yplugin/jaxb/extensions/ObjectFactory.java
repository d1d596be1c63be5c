package com.epam.yplugin.jaxb.extensions;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.epam.yplugin.jaxb.extensions package. 
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.epam.yplugin.jaxb.extensions
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Hybrisconfig }
     * 
     */
    public Hybrisconfig createHybrisconfig() {
        // A context built from this package name finds this registry class and learns types
        // through its create methods. Removing one can drop that type if nothing else references
        // it.
        return new Hybrisconfig();
    }

    /**
     * Create an instance of {@link ExtensionsType }
     * 
     */
    public ExtensionsType createExtensionsType() {
        return new ExtensionsType();
    }

    /**
     * Create an instance of {@link ExtensionType }
     * 
     */
    public ExtensionType createExtensionType() {
        return new ExtensionType();
    }

    /**
     * Create an instance of {@link WebappType }
     * 
     */
    public WebappType createWebappType() {
        // Returned instances are empty. Every attribute stays null until set, and marshalling
        // writes no attribute for a null field.
        return new WebappType();
    }

    /**
     * Create an instance of {@link ScanType }
     * 
     */
    public ScanType createScanType() {
        return new ScanType();
    }

}
