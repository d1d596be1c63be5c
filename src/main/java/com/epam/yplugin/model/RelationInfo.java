package com.epam.yplugin.model;

import com.epam.yplugin.generated.RelationElementType;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.bind.JAXBElement;

/**
 * Builds a relation description from a list of JAXB content. Source and target type, qualifier and
 * cardinality come from elements whose local names are sourceElement and targetElement. A
 * deployment element clears the regular flag. Fields with no matching element stay null, and
 * regular stays true when no deployment element appears.
 */
public class RelationInfo {

	private static final String TARGET_ELEMENT_NAME = "targetElement";
	private static final String SOURCE_ELEMENT_NAME = "sourceElement";
	private static final String DEPLOYMENT_NAME = "deployment";

	private String sourceType;
	private String sourceQualifier;
	private String sourceCardinality;
	private String targetType;
	private String targetQualifier;
	private String targetCardinality;
	private boolean regular = true;

	public RelationInfo(List list) {
		// Unchecked cast of the raw list. When two entries share a local name, the later one
		// overwrites the earlier values, so with two sourceElement entries the second one wins.
		for (Serializable elem : (List<Serializable>) list) {
			Optional optional = asJaxbElement(elem);
			if (optional.isPresent()) {
				JAXBElement element = (JAXBElement) optional.get();
				if (DEPLOYMENT_NAME.equals(element.getName().getLocalPart())) {
					regular = false;
				}
				if (SOURCE_ELEMENT_NAME.equals(element.getName().getLocalPart())) {
					// The value is cast to RelationElementType, so a sourceElement or
					// targetElement holding any other value type throws ClassCastException.
					sourceType = ((RelationElementType) element.getValue()).getType();
					sourceQualifier = ((RelationElementType) element.getValue()).getQualifier();
					sourceCardinality = ((RelationElementType) element.getValue()).getCardinality();
				}
				if (TARGET_ELEMENT_NAME.equals(element.getName().getLocalPart())) {
					targetType = ((RelationElementType) element.getValue()).getType();
					targetQualifier = ((RelationElementType) element.getValue()).getQualifier();
					targetCardinality = ((RelationElementType) element.getValue()).getCardinality();
				}
			}
		}
	}

	/**
	 * Returns the element only when it is a non-null JAXBElement whose name and value are both
	 * non-null, otherwise an empty Optional. The constructor skips empty results.
	 */
	private Optional asJaxbElement(Serializable elem) {
		if (Objects.nonNull(elem) && elem instanceof JAXBElement) {
			JAXBElement element = (JAXBElement) elem;
			if (Objects.nonNull(element.getName()) && Objects.nonNull(element.getValue())) {
				return Optional.of(element);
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

	public boolean isRegular() {
		return regular;
	}
}
