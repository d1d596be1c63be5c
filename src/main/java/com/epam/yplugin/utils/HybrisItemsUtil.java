/*
 * Answers type-system questions for query completion from the shared TypeSystemCache. It gives the
 * ids of all cached types, the attribute ids of one type, that type's persisted attributes, and
 * the condition keywords to offer for an attribute. The keyword list is chosen from the
 * attribute's type id by trying a String class, then a Number class, then a collection test. The
 * generic item list is the fallback and also the answer for a null attribute.
 */
package com.epam.yplugin.utils;

import com.epam.yplugin.typesystem.TypeSystemCache;
import com.epam.yplugin.typesystem.entity.Attribute;
import com.epam.yplugin.typesystem.entity.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class HybrisItemsUtil {
	public static final String[] ITEM_PROPOSAL_KEYWORDS = new String[] { "IN", "NOT IN", "IS NULL", "IS NOT NULL",
			"=", "!=", "<>", "<", "<=", ">", ">=" };

	public static final String[] COLLECTION_PROPOSAL_KEYWORDS = new String[] { "IS NULL", "IS NOT NULL" };

	public static final String[] STRING_PROPOSAL_KEYWORDS = new String[] { "LIKE", "NOT LIKE", "IS NULL", "IS NOT NULL",
			"IN", "NOT IN", "=" };

	public static final String[] NUMBER_PROPOSAL_KEYWORDS = new String[] { "IS NULL", "IS NOT NULL", "IN", "NOT IN", "=",
			"!=", "<>", "<", "<=", ">", ">=" };

	public static List<String> getItems() {
		Map<String, Type> cachedItems = TypeSystemCache.getInstance().getTypes();
		List<String> items = new ArrayList<String>();
		for (Map.Entry<String, Type> entry : cachedItems.entrySet()) {
			// Collects each value's id rather than the map key, in the cache map's iteration
			// order.
			items.add(entry.getValue().getId());
		}
		return items;
	}

	public static List<String> getAttributes(String type) {
		// The type must be a key in the cache. Map.get returns null for an unknown key, and the
		// chained call then throws NullPointerException.
		Set<Attribute> cachedAttributes = TypeSystemCache.getInstance().getTypes().get(type).getAttributes();
		List<String> attributes = new ArrayList<String>();
		for (Attribute attr : cachedAttributes) {
			attributes.add(attr.getId());
		}
		return attributes;
	}

	public static List<Attribute> getPersistenceAttributes(String type) {
		Set<Attribute> cachedAttributes = TypeSystemCache.getInstance().getTypes().get(type).getAttributes();
		// Keeps only attributes whose isPersisted returns true, in the set's iteration order.
		return cachedAttributes.stream().filter(Attribute::isPersisted).collect(Collectors.toList());
	}

	/**
	 * Returns proposed, possible conditions for specified attribute
	 * 
	 * @param attr
	 * @return array of strings with all possible conditions to use
	 */
	public String[] getProposedConditionsForAttribute(Attribute attr) {
		if (attr == null) {
			return ITEM_PROPOSAL_KEYWORDS;
		}

		// java.lang.String gives the string keywords and java.lang.Integer the number keywords. A
		// type id that is not a loadable class name fails both checks and goes on to the
		// collection test.
		String typeId = attr.getTypeId();
		if (isAssignableFrom(typeId, String.class)) {
			return STRING_PROPOSAL_KEYWORDS;
		} else if (isAssignableFrom(typeId, Number.class)) {
			return NUMBER_PROPOSAL_KEYWORDS;
		} else {
			if (isCollectionType(attr, typeId)) {
				return COLLECTION_PROPOSAL_KEYWORDS;
			}
		}

		return ITEM_PROPOSAL_KEYWORDS;
	}

	/**
	 * Any of four tests marks a collection: the id is a key of the cached collection types, the id
	 * names a loadable class implementing Collection, the relation cardinality is many, or the id
	 * contains map or collection in any case, as in ProductCollection.
	 */
	private boolean isCollectionType(Attribute attr, String typeId) {
		boolean isCollectionType = TypeSystemCache.getInstance().getCollections().containsKey(typeId);
		if (!isCollectionType) {
			isCollectionType = isAssignableFrom(typeId, Collection.class);
		}
		if (!isCollectionType && attr != null && attr.getRelationCardinality() != null) {
			isCollectionType = attr.getRelationCardinality().equals("many");
		}
		// This name test runs regardless of the earlier results and can only turn the result to
		// true.
		if (typeId.toLowerCase().contains("map") || typeId.toLowerCase().contains("collection")) {
			isCollectionType = true;
		}
		return isCollectionType;
	}

	private boolean isAssignableFrom(String typeId, Class<?> clazz) {
		try {
			// Class.forName loads and initialises the named class. Ids that are not fully
			// qualified Java class names land in the catch and count as not assignable.
			return clazz.isAssignableFrom(Class.forName(typeId));
		} catch (ClassNotFoundException e) {
			// type id does not name a loadable class
			return false;
		}
	}

}
