package com.epam.yplugin.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** JAXB binding of {@code <deployment table="..." typecode="..."/>}; only its presence is read. */
@XmlAccessorType(XmlAccessType.FIELD)
public class DeploymentType {

  @XmlAttribute(name = "table")
  protected String table;
  @XmlAttribute(name = "typecode")
  protected String typecode;
}
