/*
 * Reads a relation's two ends from the mixed content list of an unmarshalled relation element. The
 * constructor walks each item and skips any that is not a JAXBElement with both a name and a
 * value. It dispatches on the element's local tag name: sourceElement and targetElement fill the
 * type, qualifier and cardinality of that end from the RelationElementType value. Any deployment
 * element marks the relation as not abstract. The getters only read these fields, so an end whose
 * tag never appeared reports null for all three.
 */
package com.epam.yplugin.typesystem.entity;

import com.epam.yplugin.generated.RelationElementType;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.bind.JAXBElement;

public class Relation {

    private static final String TARGET_ELEMENT_TAG = "targetElement";

    private static final String SOURCE_ELEMENT_TAG = "sourceElement";

    private static final String DEPLOYMENT_TAG = "deployment";

    private String sourceType;

    private String sourceQualifier;

    private String sourceCardinality;

    private String targetType;

    private String targetQualifier;

    private String targetCardinality;

    /**
     * Starts true and only turns false when a deployment child is found, so a relation without one
     * stays abstract.
     */
    private boolean abstractRelation = true;

    public Relation(List<Serializable> contents){
        for (Serializable content : contents) {
            Optional<JAXBElement<?>> element = getRelationFromContent(content);
            if (element.isPresent()) {
                JAXBElement<?> jaxbElement = element.get();
                if (DEPLOYMENT_TAG.equals(jaxbElement.getName().getLocalPart())) {
                    this.abstractRelation = false;
                }
                // The value must be a RelationElementType, or the cast throws ClassCastException
                // out of the constructor. If the tag appears twice, the later element overwrites
                // all three fields.
                if (SOURCE_ELEMENT_TAG.equals(jaxbElement.getName().getLocalPart())) {
                    this.sourceType = ((RelationElementType) jaxbElement.getValue()).getType();
                    this.sourceQualifier = ((RelationElementType) jaxbElement.getValue()).getQualifier();
                    this.sourceCardinality = ((RelationElementType) jaxbElement.getValue()).getCardinality();
                }
                if (TARGET_ELEMENT_TAG.equals(jaxbElement.getName().getLocalPart())) {
                    this.targetType = ((RelationElementType) jaxbElement.getValue()).getType();
                    this.targetQualifier = ((RelationElementType) jaxbElement.getValue()).getQualifier();
                    this.targetCardinality = ((RelationElementType) jaxbElement.getValue()).getCardinality();
                }
            }
        }
    }

    private Optional<JAXBElement<?>> getRelationFromContent(final Serializable content) {
        // Non-element items in the mixed content, such as strings and null entries, fail this test
        // and yield an empty Optional.
        if (Objects.nonNull(content) && content instanceof JAXBElement) {
            JAXBElement<?> jaxbElement = (JAXBElement<?>)content;
            if (Objects.nonNull(jaxbElement.getName()) && Objects.nonNull(jaxbElement.getValue())) {
                return Optional.of(jaxbElement);
            }
        }
        return Optional.empty();
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSourceQualifier() {
        return sourceQualifier;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTargetQualifier() {
        return targetQualifier;
    }

    public String getSourceCardinality() {
        return sourceCardinality;
    }

    public String getTargetCardinality() {
        return targetCardinality;
    }

    public boolean isAbstractRelation() {
        return abstractRelation;
    }
}
