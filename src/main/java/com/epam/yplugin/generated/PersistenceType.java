/*
 * Keeps only the type attribute of a persistence element, and getType returns null when the XML
 * leaves it out.
 */
package com.epam.yplugin.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** JAXB binding of {@code <persistence type="property|cmp|dynamic|jalo"/>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class PersistenceType {

  @XmlAttribute(name = "type")
  protected String type;

  public String getType() {
    return type;
  }
}
