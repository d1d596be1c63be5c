/*
 * Lists the relation elements of one relations element; the getter creates the list on first call,
 * so it never returns null.
 */
package com.epam.yplugin.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** JAXB binding of {@code <relations>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class RelationsType {

  @XmlElement(name = "relation")
  protected List<RelationType> relation;

  public List<RelationType> getRelation() {
    if (relation == null) {
      relation = new ArrayList<>();
    }
    return relation;
  }
}
