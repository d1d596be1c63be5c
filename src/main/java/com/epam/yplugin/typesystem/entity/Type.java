package com.epam.yplugin.typesystem.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
 * An item or relation type of the type system: its code, attributes (own, inherited and relation ends) and the
 * items.xml resource that declares it. The resource is transient, so a type read back from the cache file has none.
 */
public class Type implements Serializable {

  private static final long serialVersionUID = 2416213894576230317L;

  private final String id;
  private final Set<Attribute> attributes = new HashSet<>();
  private transient IResource resource;
  private String jaloClass;

  public Type(String code) {
    this.id = code;
  }

  public String getId() {
    return id;
  }

  /** The live set: callers add inherited attributes to it. */
  public Set<Attribute> getAttributes() {
    return attributes;
  }

  public void addAttribute(Attribute attribute) {
    attributes.add(attribute);
  }

  /** The last declaring resource wins. */
  public void setResource(IResource resource) {
    this.resource = resource;
  }

  public Collection<IResource> getResources() {
    return resource == null ? Collections.emptySet() : Collections.singleton(resource);
  }

  public String getJaloClass() {
    return jaloClass;
  }

  public void setJaloClass(String jaloClass) {
    this.jaloClass = jaloClass;
  }
}
