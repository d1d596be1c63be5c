/*
 * Carries one collection type declaration, its own code and the type of its elements, which JAXB
 * sets directly into the fields.
 */
package com.epam.yplugin.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** JAXB binding of {@code <collectiontype code="..." elementtype="..."/>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class CollectiontypeType {

  /**
   * Each field stays null when its XML attribute is missing.
   */
  @XmlAttribute(name = "code")
  protected String code;
  @XmlAttribute(name = "elementtype")
  protected String elementtype;

  public String getCode() {
    return code;
  }

  public String getElementtype() {
    return elementtype;
  }
}
