/*
 * Describes one end of a relation: the item type it points to, the qualifier naming it, and its
 * cardinality, each null when absent from the XML.
 */
package com.epam.yplugin.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** JAXB binding of a relation end, {@code <sourceElement>} or {@code <targetElement>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class RelationElementType {

  @XmlAttribute(name = "type")
  protected String type;
  @XmlAttribute(name = "qualifier")
  protected String qualifier;
  /**
   * Kept as the raw string from the XML, and nothing here checks its value.
   */
  @XmlAttribute(name = "cardinality")
  protected String cardinality;

  public String getType() {
    return type;
  }

  public String getQualifier() {
    return qualifier;
  }

  public String getCardinality() {
    return cardinality;
  }
}
