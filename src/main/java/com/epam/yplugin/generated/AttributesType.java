/*
 * Wraps the attribute definitions under one attributes element, which JAXB fills in document
 * order.
 */
package com.epam.yplugin.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** JAXB binding of {@code <attributes>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributesType {

  @XmlElement(name = "attribute")
  protected List<AttributeType> attribute;

  public List<AttributeType> getAttribute() {
    // Created on first call, so callers never get null, even when the element has no attribute
    // children.
    if (attribute == null) {
      attribute = new ArrayList<>();
    }
    return attribute;
  }
}
