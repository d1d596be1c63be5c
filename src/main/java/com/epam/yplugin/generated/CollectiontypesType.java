/*
 * Groups the collection type declarations of one collectiontypes element, in the order JAXB reads
 * them.
 */
package com.epam.yplugin.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** JAXB binding of {@code <collectiontypes>}. */
@XmlAccessorType(XmlAccessType.FIELD)
public class CollectiontypesType {

  @XmlElement(name = "collectiontype")
  protected List<CollectiontypeType> collectiontype;

  public List<CollectiontypeType> getCollectiontype() {
    // Created on first call, so an element with no children gives an empty list rather than null,
    // and the list returned is the field itself.
    if (collectiontype == null) {
      collectiontype = new ArrayList<>();
    }
    return collectiontype;
  }
}
