/*
 * Holds the item types nested in one type group, and like the other list getters it builds an
 * empty list on first call instead of returning null.
 */
package com.epam.yplugin.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** JAXB binding of {@code <typegroup>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class TypeGroupType {

  @XmlElement(name = "itemtype")
  protected List<ItemtypeType> itemtype;

  public List<ItemtypeType> getItemtype() {
    if (itemtype == null) {
      itemtype = new ArrayList<>();
    }
    return itemtype;
  }
}
