/*
 * Models one item type: its code, the parent it extends, its jalo class, and the child elements
 * gathered into a content list.
 */
package com.epam.yplugin.generated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;

/**
 * JAXB binding of {@code <itemtype>}; its {@code <attributes>} child arrives in {@link #getContent()} as a
 * {@link JAXBElement} of {@link AttributesType}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemtypeType {

  /**
   * The attributes child arrives here as a JAXBElement declared in ObjectFactory, so callers check
   * the element name or cast to JAXBElement and call getValue to reach the AttributesType.
   */
  @XmlElementRefs({@XmlElementRef(name = "attributes", type = JAXBElement.class, required = false)})
  protected List<Serializable> content;
  @XmlAttribute(name = "code")
  protected String code;
  /**
   * Named with a leading underscore because extends is a Java keyword, and null when the item type
   * names no parent.
   */
  @XmlAttribute(name = "extends")
  protected String _extends;
  @XmlAttribute(name = "jaloclass")
  protected String jaloclass;

  public List<Serializable> getContent() {
    // Created on first call, so an item type without attributes gives an empty list.
    if (content == null) {
      content = new ArrayList<>();
    }
    return content;
  }

  public String getCode() {
    return code;
  }

  public String getExtends() {
    return _extends;
  }

  public String getJaloclass() {
    return jaloclass;
  }
}
