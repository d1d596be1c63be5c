/*
 * Reads item definition XML files through JAXB and builds up types, their attributes and
 * collection types across any number of files. Each appended resource adds item types, whether
 * listed directly or inside groups, with their declared attributes and inheritance edges.
 * Relations become attributes on their end types, and non-abstract ones also become types of their
 * own. Collections are recorded by code and element type. getTypeSystemData then copies inherited
 * attributes down the hierarchy graph, adds the Item type's attributes to every other type, and
 * wraps the shared maps in the returned model.
 */
package com.epam.yplugin.typesystem;

import com.epam.yplugin.Activator;
import com.epam.yplugin.generated.AttributeType;
import com.epam.yplugin.generated.AttributesType;
import com.epam.yplugin.generated.CollectiontypeType;
import com.epam.yplugin.generated.Items;
import com.epam.yplugin.generated.ItemtypeType;
import com.epam.yplugin.generated.ItemtypesType;
import com.epam.yplugin.generated.RelationType;
import com.epam.yplugin.generated.RelationsType;
import com.epam.yplugin.generated.TypeGroupType;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.CollectionType;
import com.epam.yplugin.typesystem.entity.Relation;
import com.epam.yplugin.typesystem.entity.Type;
import com.epam.yplugin.typesystem.entity.TypeSystemModel;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResource;

public class TypeSystemBuilder {

  private static final SimpleLog LOG = new SimpleLog(TypeSystemBuilder.class.getName());

  private Unmarshaller jaxbUnmarshaller;
  /**
   * Keyed by type code. Entries are created on demand, so a type named only as a relation end
   * still appears, with no resource set.
   */
  private Map<String, Type> types = new ConcurrentHashMap<>();
  private Map<String, CollectionType> collections = new ConcurrentHashMap<>();
  /**
   * Inheritance edges from item extends values and from relations, used only when the model is
   * requested.
   */
  private ItemsGraph itemGraph = new ItemsGraph();

  private static final String ITEM = "Item";

  /**
   * If this fails the unmarshaller stays null and is created again on the first read, where the
   * exception then reaches the caller.
   */
  public TypeSystemBuilder() {
    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(Items.class);
      jaxbUnmarshaller = jaxbContext.createUnmarshaller();
    } catch (JAXBException exc) {
      LOG.error("Could not create JAXB instance in order to unmarshall xml files.", exc);
    }
  }

  /**
   * Appends data from the resource(*.xml) given to the existing graph of Type System
   * 
   * @param resource
   * @throws MalformedURLException
   * @throws JAXBException
   */
  public void appendItemsFromResource(IResource resource) throws MalformedURLException, JAXBException {
    Items items = unmarshallItemsXML(resource);

    if (Objects.nonNull(items)) {
      tryToHandleItems(resource, items);  
      tryToHandleRelations(resource, items);
      tryToHandleCollections(items);
    }
  }

  public TypeSystemModel getTypeSystemData() {
    // Both steps change the Type objects held in this builder's map, and the model is given these
    // same map instances.
    itemGraph.updateAttributes(types);
    updateItemAttributesToAllTypes();
    return new TypeSystemModel(types, collections);
  }

  // ITEMS
  private void tryToHandleItems(IResource resource, Items items) {
    if (Objects.nonNull(items.getItemtypes())) {
      handleItemsWithoutItemGroup(items.getItemtypes(), resource);
      // Item types can be listed directly and inside typegroups; both lists go through the same
      // handling.
      handleItemsThroughGroup(items.getItemtypes(), resource);
    }
  }

  private void handleItemsWithoutItemGroup(ItemtypesType itemtypeType, IResource resource) {
    List<ItemtypeType> itemsDefinition = itemtypeType.getItemtype();
    if (Objects.nonNull(itemsDefinition)) {
      handleItems(itemsDefinition, resource);
    }
  }

  private void handleItems(List<ItemtypeType> itemsDefinition, IResource resource) {
    for (ItemtypeType itemDef : itemsDefinition) {
      // Attributes are recorded before the graph edge; getType registers the type here if the code
      // is new.
      updateAttributes(itemDef, resource);
      itemGraph.add(itemDef);
    }
  }

  private void handleItemsThroughGroup(ItemtypesType itemtypesType, IResource resource) {
    List<TypeGroupType> itemsGroups = itemtypesType.getTypegroup();
    if (CollectionUtils.isNotEmpty(itemsGroups)) {
      for (TypeGroupType group : itemsGroups) {
        if (CollectionUtils.isNotEmpty(group.getItemtype())) {
          handleItems(group.getItemtype(), resource);
        }
      }
    }
  }

  // RELATIONS
  private void tryToHandleRelations(IResource resource, Items items) {
    if (Objects.nonNull(items.getRelations())) {
      handleItemsThroughRelations(items.getRelations(), resource);
    }
  }

  private void handleItemsThroughRelations(RelationsType relationsType, IResource resource) {
    if (CollectionUtils.isNotEmpty(relationsType.getRelation())) {
      for (RelationType relation : relationsType.getRelation()) {
        updateRelations(resource, relation);
      }
    }
  }

  private void updateRelations(IResource resource, RelationType relation) {
    // A relation without content is skipped entirely.
    if (Objects.nonNull(relation.getContent())) {
      Relation relationData = new Relation(relation.getContent());
      // Ends become attributes whether or not the relation is abstract.
      updateRelationAsAttribute(relationData, relation.getCode(), resource);
      // Only non-abstract relations become types under Link; the put replaces any Type already
      // stored for that code, attributes included.
      if (!relationData.isAbstractRelation()) {
        itemGraph.addRelation(relation.getCode());
        Type relationType = new Type(relation.getCode());
        relationType.setResource(resource);
        types.put(relation.getCode(), relationType);
      }
    }
  }

  private void updateRelationAsAttribute(Relation relation, String relationCode, IResource resource) {
    String targetType = relation.getTargetType();
    String sourceType = relation.getSourceType();
    String targetQualifier = relation.getTargetQualifier();
    String sourceQualifier = relation.getSourceQualifier();
    String targetCardinality = relation.getTargetCardinality();
    String sourceCardinality = relation.getSourceCardinality();

    // A target qualifier adds an attribute with that name to the source type, and a source
    // qualifier adds one to the target type. Example: source A, target B, target qualifier x gives
    // attribute x on A, built with fromType B and toType A.
    if (isTargetAttributeCanBeCreated(targetType, sourceType, targetQualifier)) {
      Attribute attribute = createAttribute(relationCode, resource, targetType, sourceType, targetQualifier, targetCardinality);
      updateTypeWithNewAttribute(attribute, sourceType);
    }
    if (isSourceAttributeCanBeCreated(targetType, sourceType, sourceQualifier)) {
      Attribute attribute = createAttribute(relationCode, resource, sourceType, targetType, sourceQualifier, sourceCardinality);
      updateTypeWithNewAttribute(attribute, targetType);
    }
  }

  private Attribute createAttribute(String relationCode, IResource resource, String fromType, String toType, String fromQualifier,
      String cardinality) {
    Attribute attribute = new Attribute(fromQualifier, fromType, toType, relationCode, cardinality);
    attribute.addResource(resource);
    return attribute;
  }

  private boolean isSourceAttributeCanBeCreated(String targetType, String sourceType, String sourceQualifier) {
    // All three values must be non-empty; null counts as empty.
    if (StringUtils.isNotEmpty(targetType) && StringUtils.isNotEmpty(sourceQualifier) && StringUtils.isNotEmpty(sourceType)) {
      return true;
    }
    return false;
  }
  
  /**
   * Both type codes must be non-empty either way, so swapping them only changes which qualifier is
   * tested.
   */
  private boolean isTargetAttributeCanBeCreated(String targetType, String sourceType, String targetQualifier) {
    //Just for readablity
    return isSourceAttributeCanBeCreated(sourceType, targetType, targetQualifier);
  }

  private void updateTypeWithNewAttribute(Attribute attribute, String typeCode) {
    // getType has already stored the type, so the put below stores the same object again.
    Type type = getType(typeCode);
    type.addAttribute(attribute);
    types.put(typeCode, type);
  }

  /**
   * A missing code gets a new Type that is stored at once, so even a lookup registers the code.
   */
  private Type getType(String typeCode) {
    Type type;
    if (types.containsKey(typeCode)) {
      type = types.get(typeCode);
    } else {
      type = new Type(typeCode);
    }
    types.put(typeCode, type);
    return type;
  }

  /**
   * Every type except Item receives Item's attributes, whether or not the graph links it to Item.
   * Nothing happens when no file defined or referenced Item.
   */
  private void updateItemAttributesToAllTypes() {
    if (types.containsKey(ITEM)) {
      Set<Attribute> baseAttributes = types.get(ITEM).getAttributes();
      for (String key : types.keySet()) {
        if (!key.equals(ITEM)) {
          types.get(key).getAttributes().addAll(baseAttributes);
        }
      }
    }
  }

  // COLLECTION TYPE
  private void tryToHandleCollections(Items items) {
    if (Objects.nonNull(items.getCollectiontypes())) {
      handleItemsThroughCollectiontypes(items);
    }
  }

  private void handleItemsThroughCollectiontypes(Items items) {
    // Entries lacking a code or element type are skipped; a later file with the same code replaces
    // the earlier entry.
    if (items.getCollectiontypes() .getCollectiontype() != null) {
      for (CollectiontypeType collection : items.getCollectiontypes() .getCollectiontype()) {
        if (StringUtils.isNotEmpty(collection.getCode()) && StringUtils.isNotEmpty(collection.getElementtype())) {
          collections.put(collection.getCode(), new CollectionType(collection.getCode(), collection.getElementtype()));
        }
      }
    }
  }

  // ATTRIBUTES
  private void updateAttributes(ItemtypeType itemtype, IResource resource) {
    // One code spread over several files merges its attributes into a single Type, while the
    // resource becomes the last file's and the jalo class the last non-empty one.
    Type type = getType(itemtype.getCode());
    type.setResource(resource);
    updateJaloClass(itemtype, type);
    
    for (Attribute attr : parseAttributes(itemtype, resource)) {
      type.addAttribute(attr);
    }
  }

  private Set<Attribute> parseAttributes(ItemtypeType itemtype, IResource resource) {

    Set<Attribute> attributes = new HashSet<>();

    // Any exception ends the scan, and the attributes gathered before it are still returned; it is
    // logged only when the debug flag is on.
    try {

      for (Serializable content : itemtype.getContent()) {

        Optional<List<AttributeType>> attributesOpt = getAttributeFromContent(content);
        if (attributesOpt.isPresent()) {
          for (AttributeType attr : attributesOpt.get()) {
            // Attributes with no qualifier are skipped.
            if (Objects.nonNull(attr) && StringUtils.isNotEmpty(attr.getQualifier())) {
              Attribute attribute = new Attribute(attr.getQualifier(), extractName(attr), itemtype.getCode());
              attribute.setLocalized(isLocalized(attr));
              attribute.setPersisted(isAttributePersisted(attr));
              attribute.addResource(resource);
              attributes.add(attribute);
            }
          }
        }
      }
      return attributes;
    } catch (Exception exc) {
      if (Activator.DEBUG_IMPEX_EDITOR) {
        LOG.error(new StringBuilder("Could not unmarshall attributes for itemtype: ").append(itemtype.getCode()).toString());
      }
    }

    return attributes;
  }

  private Optional<List<AttributeType>> getAttributeFromContent(Serializable content) {

    // Item content mixes several elements; only an attributes element yields a list.
    if (content instanceof JAXBElement) {
      Object value = ((JAXBElement<?>) (content)).getValue();
      if (Objects.nonNull(value) && (value instanceof AttributesType)) {
        return Optional.ofNullable(((AttributesType) value).getAttribute());
      }
    }
    return Optional.empty();
  }

  private String extractName(AttributeType attr) {
    if (isLocalized(attr)) {
      // Drops everything up to and including the first colon, e.g. localized:java.lang.String
      // becomes java.lang.String.
      return attr.getType().substring(attr.getType().indexOf(':') + 1);
    }
    return attr.getType();
  }

  private void updateJaloClass(ItemtypeType itemtype, Type type) {
    if (itemtype.getJaloclass() != null && !itemtype.getJaloclass().isEmpty()) {
      type.setJaloClass(itemtype.getJaloclass());
    }
  }

  private Items unmarshallItemsXML(IResource resource) throws JAXBException, MalformedURLException {
    if (jaxbUnmarshaller == null) {
      jaxbUnmarshaller = JAXBContext.newInstance(Items.class).createUnmarshaller();
    }
    // Read from the resource's location URI converted to a URL.
    return (Items) jaxbUnmarshaller.unmarshal(resource.getLocationURI().toURL());
  }

  private boolean isAttributePersisted(AttributeType attr) {
    // Persisted only for persistence type property or cmp, ignoring case; a redeclared attribute may have none.
    if (Objects.nonNull(attr) && Objects.nonNull(attr.getPersistence()) && ("property".equalsIgnoreCase(attr.getPersistence().getType())
        || "cmp".equalsIgnoreCase(attr.getPersistence().getType()))) {
      return true;
    }
    return false;
  }

  private boolean isLocalized(AttributeType attr) {
    // Expects the attribute to have a type; the prefix match is case-sensitive.
    if (Objects.nonNull(attr) && attr.getType().startsWith("localized:")) {
      return true;
    }
    return false;
  }

}
