/*
 * Supplies type and attribute lists read from the cached type map, and the query operators allowed
 * for an attribute. The three static list methods read CacheManager's map, which is keyed by type
 * name and holds ItemGroup values. getOperators loads the attribute's path as a class and tests it
 * against String, then Number, then the multi-valued rules. If none apply, it falls back to the
 * general comparison set.
 */
package com.epam.yplugin.core;

import com.epam.yplugin.cache.CacheManager;
import com.epam.yplugin.model.ItemGroup;
import com.epam.yplugin.model.ProjectItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The class provides functionality for a few comparison operators retrieval (like: in, =, !=, like, etc.) that are used in quieries.
 */
public class OperatorHelper {
    public static final String[] COMPARISON_OPERATORS = {"IN", "NOT IN", "IS NULL", "IS NOT NULL", "=", "!=", "<>", "<", "<=", ">", ">="};
    public static final String[] NULL_OPERATORS = {"IS NULL", "IS NOT NULL"};
    public static final String[] STRING_OPERATORS = {"LIKE", "NOT LIKE", "IS NULL", "IS NOT NULL", "IN", "NOT IN", "="};
    public static final String[] NUMERIC_OPERATORS = {"IS NULL", "IS NOT NULL", "IN", "NOT IN", "=", "!=", "<>", "<", "<=", ">", ">="};

    public static List listTypeNames() {
        Map cache = CacheManager.getInstance().getMap();
        List names = new ArrayList();
        for (Object o : cache.entrySet()) {
            // Keys are ignored; names come from each ItemGroup value, in the map's iteration
            // order.
            Map.Entry<String, ItemGroup> entry = (Map.Entry<String, ItemGroup>) o;
            ItemGroup item = entry.getValue();
            names.add(item.getName());
        }
        return names;
    }

    public static List listAttributeNames(String typeName) {
        // An unknown type name yields a null ItemGroup and so a NullPointerException here.
        Set<ProjectItem> result = ((ItemGroup) CacheManager.getInstance().getMap().get(typeName)).getItems();
        List attrs = new ArrayList();
        for (ProjectItem item : result) {
            attrs.add(item.getName());
        }
        return attrs;
    }

    public static List listSearchableAttributes(String typeName) {
        // Keeps only items whose isSelected flag is set and returns the ProjectItem objects
        // themselves, not their names.
        return ((ItemGroup) CacheManager.getInstance().getMap().get(typeName)).getItems().stream().filter(ProjectItem::isSelected).collect(Collectors.toList());
    }

    /**
     * Returns the operators that apply to the type of the given item.
     */
    public String[] getOperators(ProjectItem item) {
        String[] result = COMPARISON_OPERATORS;
        if (item == null) {
            return result;
        }
        // The path is treated as a fully qualified class name such as java.lang.Integer.
        String type = item.getPath();
        //check string type
        if (isAssignable(type, String.class)) {
            result = STRING_OPERATORS;
            return result;
        }
        //check number type
        if (isAssignable(type, Number.class)) {
            result = NUMERIC_OPERATORS;
            return result;
        }
        //check collection or map
        if (isMultiValued(item, type)) {
            result = NULL_OPERATORS;
            return result;
        }

        return result;
    }

    private boolean isMultiValued(ProjectItem item, String type) {
        // A type counts as multi-valued if it is a key in the cached collections map, a loadable
        // Collection class, labelled "many", or named with map or collection in any case.
        boolean isMulti = CacheManager.getInstance().getCollections().containsKey(type);
        if (!isMulti) {
            isMulti = isAssignable(type, Collection.class);
        }
        if (!isMulti && item != null && item.getLabel() != null) {
            isMulti = item.getLabel().equals("many");
        }
        // This name check runs regardless of the earlier result, so a type named SiteMapConfig is
        // treated as multi-valued.
        if (type.toLowerCase().contains("map") || type.toLowerCase().contains("collection")) {
            isMulti = true;
        }
        return isMulti;
    }

    private boolean isAssignable(String typeName, Class type) {
        try {
            // Class.forName uses this class's loader; a name it cannot load returns false instead
            // of throwing.
            return type.isAssignableFrom(Class.forName(typeName));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
