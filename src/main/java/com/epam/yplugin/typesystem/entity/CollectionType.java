package com.epam.yplugin.typesystem.entity;

import java.io.Serializable;

/** A collection type of the type system: its code and the type of its elements. */
public class CollectionType implements Serializable {

  private static final long serialVersionUID = 5047416218832749915L;

  private final String id;
  private final String elementTypeId;

  public CollectionType(String code, String elementTypeId) {
    this.id = code;
    this.elementTypeId = elementTypeId;
  }

  public String getId() {
    return id;
  }

  public String getElementTypeId() {
    return elementTypeId;
  }
}
