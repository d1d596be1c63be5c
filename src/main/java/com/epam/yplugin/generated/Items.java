package com.epam.yplugin.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of the root element {@code <items>} of an items.xml file (no namespace); only the parts the type
 * system reads are bound, other elements are ignored.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "items")
public class Items {

  @XmlElement(name = "collectiontypes")
  protected CollectiontypesType collectiontypes;
  @XmlElement(name = "relations")
  protected RelationsType relations;
  @XmlElement(name = "itemtypes")
  protected ItemtypesType itemtypes;

  public CollectiontypesType getCollectiontypes() {
    return collectiontypes;
  }

  public RelationsType getRelations() {
    return relations;
  }

  public ItemtypesType getItemtypes() {
    return itemtypes;
  }
}
