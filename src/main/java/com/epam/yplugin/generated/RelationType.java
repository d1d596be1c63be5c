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
 * JAXB binding of {@code <relation code="...">}; {@code <deployment>}, {@code <sourceElement>} and
 * {@code <targetElement>} arrive in {@link #getContent()} as {@link JAXBElement}s named by the element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RelationType {

  @XmlElementRefs({
      @XmlElementRef(name = "deployment", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "sourceElement", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "targetElement", type = JAXBElement.class, required = false)})
  protected List<Serializable> content;
  @XmlAttribute(name = "code")
  protected String code;

  public List<Serializable> getContent() {
    if (content == null) {
      content = new ArrayList<>();
    }
    return content;
  }

  public String getCode() {
    return code;
  }
}
