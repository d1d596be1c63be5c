/*
 * Builds the in-memory type cache from item definition XML resources. Each call to load unmarshals
 * one resource with JAXB and merges its item types, relation ends and collection types into shared
 * maps, and also records type inheritance in a TypeGraph. After every resource has been loaded,
 * buildCache pushes each type's items down to its subtypes through the graph, then copies the
 * items of the Item type into every other group. It returns the type map and the collection map
 * wrapped in an ItemMaps. Groups are keyed by type code, so the same code from several resources
 * merges into one group.
 */
package com.epam.yplugin.cache;

import com.epam.yplugin.Activator;
import com.epam.yplugin.typesystem.entity.CollectionType;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.model.ItemMaps;
import com.epam.yplugin.model.ProjectItem;
import com.epam.yplugin.model.RelationInfo;
import com.epam.yplugin.generated.AttributeType;
import com.epam.yplugin.generated.AttributesType;
import com.epam.yplugin.generated.CollectiontypeType;
import com.epam.yplugin.generated.Items;
import com.epam.yplugin.generated.ItemtypeType;
import com.epam.yplugin.generated.ItemtypesType;
import com.epam.yplugin.generated.RelationType;
import com.epam.yplugin.generated.RelationsType;
import com.epam.yplugin.generated.TypeGroupType;

import java.io.Serializable;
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

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.impl.SimpleLog;
import org.eclipse.core.resources.IResource;

public class CacheBuilder {

    private static final SimpleLog LOG = new SimpleLog(CacheBuilder.class.getName());
    /**
     * Shared by every load call on this builder.
     */
    private Unmarshaller unmarshaller;
    /**
     * Maps a type or relation code to the group holding its attributes and relation ends, gathered
     * across all loaded resources.
     */
    private Map<String, ItemGroup> cache = new ConcurrentHashMap<>();

    /**
     * Maps a collection type code to its element type; a later definition with the same code
     * replaces the earlier one.
     */
    private Map<String, CollectionType> collectionTypes = new ConcurrentHashMap<>();
    /**
     * Collects extends links and Link-based relations; it is only read by buildCache.
     */
    private TypeGraph cacheGraph = new TypeGraph();
    /**
     * Code of the base type whose items buildCache copies into every other group.
     */
    private static final String ITEM_TYPE = "Item";

    {
        // If the context cannot be built, this is logged and unmarshal tries again.
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(Items.class);
            unmarshaller = jaxbContext.createUnmarshaller();
        } catch (JAXBException e) {
            LOG.error("Could not create JAXB instance in order to unmarshall xml files.", e);
        }
    }

    /**
     * Sections are read in the order item types, relations, collections, and a null result from
     * unmarshal leaves the cache unchanged.
     */
    public void load(IResource resource) {
        Items items = unmarshal(resource);
        if (Objects.nonNull(items)) {
            loadItems(resource, items);
            loadRelationsSection(resource, items);
            loadCollections(items);
        }
    }

    /**
     * Call this after every load. Propagation must run before the Item copy so that subtypes first
     * receive their supertypes' items.
     */
    public ItemMaps buildCache() {
        cacheGraph.propagateRelations(cache);
        linkSubtypesToItem();
        return new ItemMaps(cache, collectionTypes);
    }

    /**
     * Top-level item types are loaded before those nested in type groups, and both end up in the
     * same cache and graph.
     */
    private void loadItems(IResource resource, Items items) {
        if (Objects.nonNull(items.getItemtypes())) {
            loadItemtypes(items.getItemtypes(), resource);
            loadTypeGroups(items.getItemtypes(), resource);
        }
    }

    private void loadItemtypes(ItemtypesType items, IResource resource) {
        List<ItemtypeType> itemtype = items.getItemtype();
        if (Objects.nonNull(itemtype)) {
            loadItemtypeList(itemtype, resource);
        }
    }

    /**
     * Each item type is merged into the cache and its extends link is added to the graph.
     */
    private void loadItemtypeList(List<ItemtypeType> itemtype, IResource resource) {
        for (ItemtypeType item : itemtype) {
            loadItemtype(item, resource);
            cacheGraph.addType(item);
        }
    }

    /**
     * Item types nested in type groups are handled exactly like top-level ones, and empty groups
     * are skipped.
     */
    private void loadTypeGroups(ItemtypesType items, IResource resource) {
        List<TypeGroupType> typegroup = items.getTypegroup();
        if (CollectionUtils.isNotEmpty(typegroup))
            for (TypeGroupType group : typegroup) {
                if (CollectionUtils.isNotEmpty(group.getItemtype())) {
                    loadItemtypeList(group.getItemtype(), resource);
                }
            }
    }

    private void loadRelationsSection(IResource resource, Items items) {
        if (Objects.nonNull(items.getRelations())) {
            loadRelations(items.getRelations(), resource);
        }
    }

    private void loadRelations(RelationsType relationsType, IResource resource) {
        if (CollectionUtils.isNotEmpty(relationsType.getRelation())) {
            for (RelationType relation : relationsType.getRelation()) {
                loadRelation(resource, relation);
            }
        }
    }

    /**
     * Both ends of a relation are registered as projectItems on their itemtypes;
     * a non-regular relation is additionally attached to the link root of the cacheGraph
     * and gets its own itemgroup bound to the resource
     */
    private void loadRelation(IResource resource, RelationType relation) {
        // A relation with no content is ignored entirely.
        if (Objects.nonNull(relation.getContent())) {
            RelationInfo relationInfo = new RelationInfo(relation.getContent());
            registerRelationEnds(relationInfo, relation.getCode(), resource);
            if (!relationInfo.isRegular()) {
                // The relation code becomes a child of Link in the graph, so Link's items
                // propagate to it in buildCache.
                cacheGraph.addLinkRoot(relation.getCode());
                ItemGroup pseudoRoot = new ItemGroup(relation.getCode());
                pseudoRoot.addResource(resource);
                // put replaces any group previously stored under this code.
                cache.put(relation.getCode(), pseudoRoot);
            }
        }
    }

    /**
     * Each end is stored on the type at the opposite side. The end named by the target qualifier,
     * typed as the target, goes into the source type's group, and the source end goes into the
     * target's group. For example, source Order, target Entry and target qualifier entries add an
     * item entries of type Entry to Order. An end is skipped unless both type names and its own
     * qualifier are non-empty.
     */
    private void registerRelationEnds(RelationInfo relInfo, String relationCode, IResource resource) {
        String targetRelatedType = relInfo.getTargetType();
        String sourceRelatedType = relInfo.getSourceType();
        String targetQualifier = relInfo.getTargetQualifier();
        String sourceQualifier = relInfo.getSourceQualifier();
        String targetCardinality = relInfo.getTargetCardinality();
        String sourceCardinality = relInfo.getSourceCardinality();
        if (hasAllEnds(targetRelatedType, sourceRelatedType, targetQualifier)) {
            ProjectItem targetEnd = createRelationEnd(relationCode, resource, targetRelatedType, sourceRelatedType, targetQualifier, targetCardinality);
            addEndToType(targetEnd, sourceRelatedType);
        }
        if (hasAllParts(targetRelatedType, sourceRelatedType, sourceQualifier)) {
            ProjectItem sourceEnd = createRelationEnd(relationCode, resource, sourceRelatedType, targetRelatedType, sourceQualifier, sourceCardinality);
            addEndToType(sourceEnd, targetRelatedType);
        }
    }

    /**
     * typeA is the type the end points to and typeB is the type that owns it, as the two calls
     * above pass them.
     */
    private ProjectItem createRelationEnd(String relationCode, IResource resource, String typeA, String typeB, String endQualifier, String endCardinality) {
        ProjectItem end = new ProjectItem(endQualifier, typeA, typeB, relationCode, endCardinality);
        end.addResource(resource);
        return end;
    }

    /**
     * Only reorders its arguments into hasAllParts; the result is the same because all three
     * values must be non-empty.
     */
    private boolean hasAllEnds(String targetRelatedType, String sourceRelatedType, String targetQualifier) {
        return hasAllParts(sourceRelatedType, targetRelatedType, targetQualifier);
    }

    private boolean hasAllParts(String firstType, String secondType, String qualifier) {
        return StringUtils.isNotEmpty(firstType) && StringUtils.isNotEmpty(qualifier) && StringUtils.isNotEmpty(secondType);
    }

    private void addEndToType(ProjectItem item, String type) {
        ItemGroup entityType = getOrCreateEntry(type);
        entityType.addItem(item);
        cache.put(type, entityType);
    }

    /**
     * Looks up or creates the group for a type and always stores it, so a new empty group is
     * registered even if the caller then adds nothing to it.
     */
    private ItemGroup getOrCreateEntry(String type) {
        ItemGroup entityType;
        if (cache.containsKey(type)) {
            entityType = cache.get(type);
        } else {
            entityType = new ItemGroup(type);
        }
        cache.put(type, entityType);
        return entityType;
    }

    /**
     * Runs after graph propagation, so groups not linked below Item in the graph still receive the
     * Item attributes. Does nothing if no Item type was loaded.
     */
    private void linkSubtypesToItem() {
        if (cache.containsKey(ITEM_TYPE)) {
            Set<ProjectItem> itemRel = cache.get(ITEM_TYPE).getItems();
            for (String entryKey : cache.keySet()) {
                // Item's own group is skipped so that its set is not added to itself.
                if (!entryKey.equals(ITEM_TYPE))
                    cache.get(entryKey).getItems().addAll(itemRel);
            }
        }
    }

    private void loadCollections(Items items) {
        if (Objects.nonNull(items.getCollectiontypes())) {
            loadCollectionTypes(items);
        }
    }

    /**
     * Only descriptors with both a code and an element type are kept.
     */
    private void loadCollectionTypes(Items items) {
        if (items.getCollectiontypes().getCollectiontype() != null)
            for (CollectiontypeType descriptor : items.getCollectiontypes().getCollectiontype()) {
                if (StringUtils.isNotEmpty(descriptor.getCode()) && StringUtils.isNotEmpty(descriptor.getElementtype()))
                    collectionTypes.put(descriptor.getCode(), new CollectionType(descriptor.getCode(), descriptor.getElementtype()));
            }
    }

    @SuppressWarnings("unchecked")
    private void loadItemtype(ItemtypeType typeType, IResource resource) {
        // Because groups merge by code, an item type defined in several resources collects all of
        // their resources and attributes in one group.
        ItemGroup entityType = getOrCreateEntry(typeType.getCode());
        entityType.addResource(resource);
        // A non-empty jaloclass becomes the group's description; otherwise any earlier description
        // is kept.
        applyJaloclass(typeType, entityType);
        Set<ProjectItem> attributesTypes = readAttributes(typeType, resource);
        for (ProjectItem item : attributesTypes) {
            entityType.addItem(item);
        }
    }

    @SuppressWarnings("unchecked")
    private Set readAttributes(ItemtypeType typeType, IResource resource) {
        Set<ProjectItem> entryItems = new HashSet<>();
        try {
            for (Serializable obj : typeType.getContent()) {
                Optional<List<AttributeType>> possibleAttributes = findAttributes(obj);
                if (possibleAttributes.isPresent()) {
                    List<AttributeType> attributeTypes = possibleAttributes.get();
                    for (AttributeType attType : attributeTypes) {
                        if (Objects.nonNull(attType)) {
                            if (StringUtils.isNotEmpty(attType.getQualifier())) {
                                // The item carries the qualifier, the type with any localized
                                // prefix removed, and the owning type code. enabled marks
                                // localized attributes and selected marks persistent ones.
                                ProjectItem item = new ProjectItem(attType.getQualifier(), getBaseType(attType), typeType.getCode());
                                item.setEnabled(isLocalized(attType));
                                item.setSelected(isPersistent(attType));
                                item.addResource(resource);
                                entryItems.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Activator.DEBUG_IMPEX_EDITOR)
                LOG.error("Could not unmarshall attributes for itemtype: " + typeType.getCode());
        }
        return entryItems;
    }

    private Optional<List<AttributeType>> findAttributes(Serializable obj) {
        // An attributes element whose list is null yields an empty Optional, the same as any other
        // content.
        if (obj instanceof JAXBElement) {
            Object value = ((JAXBElement) obj).getValue();
            if (Objects.nonNull(value) && value instanceof AttributesType) {
                return Optional.ofNullable(((AttributesType) value).getAttribute());
            }
        }
        return Optional.empty();
    }

    /**
     * For example, localized:java.lang.String becomes java.lang.String; other types are returned
     * unchanged.
     */
    private String getBaseType(AttributeType att) {
        if (isLocalized(att)) {
            return att.getType().substring(att.getType().indexOf(':') + 1);
        } else
            return att.getType();
    }

    private void applyJaloclass(ItemtypeType itemtypeType, ItemGroup entityType) {
        if (itemtypeType.getJaloclass() != null && !itemtypeType.getJaloclass().isEmpty())
            entityType.setDescription(itemtypeType.getJaloclass());
    }

    @SneakyThrows
    private Items unmarshal(IResource resource) {
        // Builds the unmarshaller lazily if the initializer failed. @SneakyThrows lets
        // JAXBException and MalformedURLException reach the caller of load unchecked.
        if (unmarshaller == null) {
            unmarshaller = JAXBContext.newInstance(Items.class).createUnmarshaller();
        }
        // The resource is read through its location URI, which must convert to a URL that JAXB can
        // open.
        return (Items) unmarshaller.unmarshal(resource.getLocationURI().toURL());
    }

    private boolean isPersistent(AttributeType type) {
        boolean result = false;
        if (Objects.nonNull(type) && Objects.nonNull(type.getPersistence()) && Objects.nonNull(type.getPersistence().getType())) {
            // Compared in lower case, so Property and CMP also count as persistent; any other or
            // missing persistence type gives false.
            if (type.getPersistence().getType().toLowerCase().equals("property")
                    || type.getPersistence().getType().toLowerCase().equals("cmp")) {
                result = true;
            }
        }
        return result;
    }

    private boolean isLocalized(AttributeType type) {
        boolean result = false;
        if (Objects.nonNull(type)) {
            // Only the localized: prefix counts. A null type string throws here, so attributes
            // reaching this call need a type.
            if (type.getType().startsWith("localized:"))
                result = true;
        }
        return result;
    }
}
