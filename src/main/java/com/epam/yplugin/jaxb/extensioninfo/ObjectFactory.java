/*
 * JAXB uses this registry to find the package's bound classes. Each create method returns a new
 * instance from its no-argument constructor with every field unset, ready for setters before
 * marshalling.
 */
package com.epam.yplugin.jaxb.extensioninfo;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Extensioninfo createExtensioninfo() {
        return new Extensioninfo();
    }

    public ExtensionType createExtensionType() {
        return new ExtensionType();
    }

    public RequiresExtensionType createRequiresExtensionType() {
        return new RequiresExtensionType();
    }

    public CoremoduleType createCoremoduleType() {
        return new CoremoduleType();
    }

    public WebmoduleType createWebmoduleType() {
        return new WebmoduleType();
    }

    public HmcmoduleType createHmcmoduleType() {
        return new HmcmoduleType();
    }

    public MetaType createMetaType() {
        return new MetaType();
    }
}
