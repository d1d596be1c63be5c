/*
 * Maps the attributes, deployment, sourceElement and targetElement children to their bean classes,
 * each wrapped in a JAXBElement that keeps the element name.
 */
package com.epam.yplugin.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** Declares the elements that arrive as {@link JAXBElement}s in the mixed content lists of items.xml. */
@XmlRegistry
public class ObjectFactory {

  /**
   * The namespace URI is empty to match the items.xml elements, which carry no namespace.
   */
  private static final QName ATTRIBUTES = new QName("", "attributes");
  private static final QName DEPLOYMENT = new QName("", "deployment");
  private static final QName SOURCE_ELEMENT = new QName("", "sourceElement");
  private static final QName TARGET_ELEMENT = new QName("", "targetElement");

  /**
   * The scope limits this mapping to attributes elements inside an itemtype, and the name matches
   * the XmlElementRef declared in ItemtypeType.
   */
  @XmlElementDecl(namespace = "", name = "attributes", scope = ItemtypeType.class)
  public JAXBElement<AttributesType> createItemtypeTypeAttributes(AttributesType value) {
    return new JAXBElement<>(ATTRIBUTES, AttributesType.class, ItemtypeType.class, value);
  }

  @XmlElementDecl(namespace = "", name = "deployment", scope = RelationType.class)
  public JAXBElement<DeploymentType> createRelationTypeDeployment(DeploymentType value) {
    return new JAXBElement<>(DEPLOYMENT, DeploymentType.class, RelationType.class, value);
  }

  /**
   * Both relation ends share RelationElementType, so only the JAXBElement name tells them apart: a
   * sourceElement with type Product gives a JAXBElement named sourceElement whose value has type
   * Product.
   */
  @XmlElementDecl(namespace = "", name = "sourceElement", scope = RelationType.class)
  public JAXBElement<RelationElementType> createRelationTypeSourceElement(RelationElementType value) {
    return new JAXBElement<>(SOURCE_ELEMENT, RelationElementType.class, RelationType.class, value);
  }

  @XmlElementDecl(namespace = "", name = "targetElement", scope = RelationType.class)
  public JAXBElement<RelationElementType> createRelationTypeTargetElement(RelationElementType value) {
    return new JAXBElement<>(TARGET_ELEMENT, RelationElementType.class, RelationType.class, value);
  }
}
