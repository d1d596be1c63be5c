/*
 * Serializable holder for the type and collection maps keyed by string, written and read by
 * TypeSystemFileDAO as one object.
 */
package com.epam.yplugin.typesystem.entity;

import java.io.Serializable;
import java.util.Map;

public class TypeSystemModel implements Serializable{

    /**
     * If this number changes, files already written fail to deserialize, and the file loader then
     * returns an empty model.
     */
    private static final long serialVersionUID = -4627093425527356104L;

    private Map<String, Type> types;
    private Map<String, CollectionType> collections;

    public TypeSystemModel(Map<String, Type> types, Map<String, CollectionType> collections) {
        this.types = types;
        this.collections = collections;
    }

    public Map<String, Type> getTypes() {
        return types;
    }

    public Map<String, CollectionType> getCollections() {
        return collections;
    }

    /**
     * Returns this so a loaded model can be updated and passed to save in one expression.
     */
    public TypeSystemModel setTypes(Map<String, Type> types) {
        this.types = types;
        return this;
    }

    public TypeSystemModel setCollections(Map<String, CollectionType> collections) {
        this.collections = collections;
        return this;
    }
}
