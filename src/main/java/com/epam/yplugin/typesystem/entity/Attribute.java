package com.epam.yplugin.typesystem.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
 * An attribute of a type: a declared attribute, or one end of a relation (then relation code and cardinality are
 * set). Equal by qualifier and value type, so a redeclared attribute hides the inherited one in a set. The resources
 * are transient.
 */
public class Attribute implements Serializable {

  private static final long serialVersionUID = -3712436094811376645L;

  private final String id;
  private final String typeId;
  private final String declaredItemTypeCode;
  private final String relationCode;
  private final String relationCardinality;
  private boolean localized;
  private boolean persisted;
  private transient Set<IResource> resources = new HashSet<>();

  public Attribute(String qualifier, String typeId, String declaredItemTypeCode) {
    this(qualifier, typeId, declaredItemTypeCode, null, null);
  }

  public Attribute(String qualifier, String typeId, String declaredItemTypeCode, String relationCode,
      String relationCardinality) {
    this.id = qualifier;
    this.typeId = typeId;
    this.declaredItemTypeCode = declaredItemTypeCode;
    this.relationCode = relationCode;
    this.relationCardinality = relationCardinality;
  }

  public String getId() {
    return id;
  }

  public String getTypeId() {
    return typeId;
  }

  public String getDeclaredItemTypeCode() {
    return declaredItemTypeCode;
  }

  public String getRelationCode() {
    return relationCode;
  }

  public String getRelationCardinality() {
    return relationCardinality;
  }

  public boolean isRelation() {
    return relationCode != null;
  }

  public boolean isLocalized() {
    return localized;
  }

  public void setLocalized(boolean localized) {
    this.localized = localized;
  }

  public boolean isPersisted() {
    return persisted;
  }

  public void setPersisted(boolean persisted) {
    this.persisted = persisted;
  }

  /** Null for an attribute read back from the cache file. */
  public Set<IResource> getResources() {
    return resources;
  }

  public void addResource(IResource resource) {
    if (resources == null) {
      resources = new HashSet<>();
    }
    resources.add(resource);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, typeId);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Attribute other = (Attribute) obj;
    return Objects.equals(id, other.id) && Objects.equals(typeId, other.typeId);
  }
}
