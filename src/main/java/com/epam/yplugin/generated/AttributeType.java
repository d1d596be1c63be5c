/*
 * Holds one attribute definition that JAXB writes straight into the fields, with no setters, so
 * consumers can only read it through the three getters.
 */
package com.epam.yplugin.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/** JAXB binding of {@code <attribute qualifier="..." type="...">} with its optional {@code <persistence>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeType {

  /**
   * Null when the attribute element has no persistence child.
   */
  @XmlElement(name = "persistence")
  protected PersistenceType persistence;
  @XmlAttribute(name = "qualifier")
  protected String qualifier;
  /**
   * Null when the XML omits the type attribute, and the same holds for qualifier.
   */
  @XmlAttribute(name = "type")
  protected String type;

  public PersistenceType getPersistence() {
    return persistence;
  }

  public String getQualifier() {
    return qualifier;
  }

  public String getType() {
    return type;
  }
}
