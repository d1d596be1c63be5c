/*
 * Item types can sit directly under itemtypes or inside type groups, so a caller needs both
 * getters to see them all.
 */
package com.epam.yplugin.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** JAXB binding of {@code <itemtypes>}: item types, directly or inside type groups. */
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemtypesType {

  @XmlElement(name = "itemtype")
  protected List<ItemtypeType> itemtype;
  @XmlElement(name = "typegroup")
  protected List<TypeGroupType> typegroup;

  public List<ItemtypeType> getItemtype() {
    // Each getter creates its list on first use, so a missing child gives an empty list, not null.
    if (itemtype == null) {
      itemtype = new ArrayList<>();
    }
    return itemtype;
  }

  public List<TypeGroupType> getTypegroup() {
    if (typegroup == null) {
      typegroup = new ArrayList<>();
    }
    return typegroup;
  }
}
