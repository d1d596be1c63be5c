/*
 * Mutable description of a flexible search: a table name, a set of selected attribute names and an
 * ordered list of conditions, which the query builder reads to produce query text.
 */
package com.epam.yplugin.flexsearch.builder.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FlexibleSearch {
    private String tableName;

    /**
     * Starts empty and is handed out directly by getAttributes, so callers fill this set; being a
     * hash set, it drops duplicates and keeps no order.
     */
    private Set<String> attributes = new HashSet<>();

    /**
     * Null until setConditions is called.
     */
    private List<FlexSearchCondition> conditions;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public Set<String> getAttributes() {
        return attributes;
    }

    public List<FlexSearchCondition> getConditions() {
        return conditions;
    }

    public void setConditions(final Collection<FlexSearchCondition> conditions) {
        // Copies the argument, so later changes to the caller's collection do not reach this
        // object; a null argument throws.
        this.conditions = new LinkedList<>(conditions);
    }

    @Override
    public String toString() {
        return "FlexibleSearch{"
                + "tableName='" + tableName + '\''
                + ", attributes=" + attributes
                + ", conditions=" + conditions
                + '}';
    }
}
