/*
 * Turns a FlexibleSearch into query text of the form SELECT ... FROM {table} WHERE .... Attribute
 * and table names are wrapped in braces, and each condition's value is rendered by one of three
 * formatter strategies, chosen from the condition's type name as numeric, boolean or anything
 * else. buildQuery drives these steps in order through one StringBuilder, and the only state kept
 * between calls is the fixed strategy map and the type-name lists. Building a query clears the
 * logic operation of the first condition in the object passed in.
 */
package com.epam.yplugin.flexsearch.builder.service;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.builder.model.FlexibleSearch;
import com.epam.yplugin.flexsearch.builder.service.formatter.TypeFormatterStrategy;
import com.epam.yplugin.flexsearch.builder.service.formatter.strategy.BooleanFormatterStrategy;
import com.epam.yplugin.flexsearch.builder.service.formatter.strategy.NumberFormatterStrategy;
import com.epam.yplugin.flexsearch.builder.service.formatter.strategy.ObjectFormatterStrategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class FlexibleSearchBuilderService {

    private static final String SELECT = " SELECT ";
    private static final String FROM = " FROM ";
    private static final String WHERE = " WHERE ";
    /**
     * Keyed only by the three classes getType can return, so every lookup finds a strategy.
     */
    private final Map<Class, TypeFormatterStrategy> dataTypesOperationsMap = new HashMap<>();

    /**
     * Values of these type names, including the PK type, are written without quotes.
     */
    private final List<String> numericTypeNames = Arrays.asList("byte",
            "java.lang.Byte",
            "short",
            "java.lang.Short",
            "int",
            "java.lang.Integer",
            "float",
            "java.lang.Float",
            "long",
            "java.lang.Long",
            "double",
            "java.lang.Double",
            "de.hybris.platform.core.PK");

    private final List<String> booleanTypeNames = Arrays.asList("boolean", "java.lang.Boolean");

    public FlexibleSearchBuilderService() {
        initDataTypes();
    }

    private void initDataTypes() {
        dataTypesOperationsMap.put(Object.class, new ObjectFormatterStrategy());
        dataTypesOperationsMap.put(Number.class, new NumberFormatterStrategy());
        dataTypesOperationsMap.put(Boolean.class, new BooleanFormatterStrategy());
    }

    public String buildQuery(final FlexibleSearch flexibleSearch) {
        final StringBuilder builder = new StringBuilder();
        builder.append(SELECT);
        addSelectedAttributes(builder, flexibleSearch);
        // Example: table Product with attribute code yields " SELECT  {code} FROM {Product} "; the
        // doubled spaces come from the padded keywords.
        builder.append(FROM).append("{").append(flexibleSearch.getTableName()).append("} ");

        // A null or empty condition list leaves out the WHERE clause entirely.
        if (CollectionUtils.isNotEmpty(flexibleSearch.getConditions())) {
            builder.append(WHERE).append(" ");
            addConditionsToWhere(builder, flexibleSearch);
        }
        return builder.toString();
    }

    private void addSelectedAttributes(final StringBuilder builder, final FlexibleSearch flexibleSearch) {
        final Set<String> attributes = flexibleSearch.getAttributes();
        // An empty set, or one that holds "*" alongside other names, selects every column.
        if (CollectionUtils.isEmpty(attributes) || attributes.contains("*")) {
            builder.append("*");
            return;
        }
        // Each name gets a leading ", ", and the set's iteration order, which a hash set leaves
        // unspecified, decides the column order.
        for (final String field : attributes) {
            builder.append(", {").append(field).append("}");
        }
        // Removes only the comma of the first separator, so for code and name ", {code}, {name}"
        // becomes " {code}, {name}".
        builder.deleteCharAt(builder.indexOf(", "));
    }

    private void addConditionsToWhere(final StringBuilder builder, final FlexibleSearch flexibleSearch) {

        if (CollectionUtils.isNotEmpty(flexibleSearch.getConditions())) {
            // Clearing the first condition's operator keeps the clause from starting with a logic
            // operator; it changes the caller's condition object.
            flexibleSearch.getConditions().get(0).setLogicOperation(null);

            for (final FlexSearchCondition flexSearchCondition : flexibleSearch.getConditions()) {
                if (StringUtils.isNotEmpty(flexSearchCondition.getLogicOperation())) {
                    builder.append(flexSearchCondition.getLogicOperation()).append(" ");
                }

                // Example: a condition on name localized to en, with a string value x and a
                // comparison that resolves to EQUALS, gives "{name[en]}  = 'x' ".
                builder.append("{").append(getAttribute(flexSearchCondition)).append("} ")
                        .append(generateComparisonOperation(flexSearchCondition));
            }
        } else {
            return;
        }

    }

    private String getValidValue(final FlexSearchCondition flexSearchCondition) {
        // Null becomes an empty string, so the strategies get a non-null value from this service.
        return StringUtils.isNotEmpty(flexSearchCondition.getValue()) ? flexSearchCondition.getValue() : "";
    }

    private String generateComparisonOperation(final FlexSearchCondition flexSearchCondition) {
        final FlexSearchCondition.Comparison comparison = FlexSearchCondition.Comparison
                .getOperationBySign(flexSearchCondition.getOperation());
        return handleComparisonOperation(comparison, flexSearchCondition);
    }

    private String handleComparisonOperation(final FlexSearchCondition.Comparison comparison,
                                             final FlexSearchCondition flexSearchCondition) {
        // Precondition: the chosen strategy has a template for the comparison; LIKE, for example,
        // has one only in the Object strategy.
        return dataTypesOperationsMap.get(getType(flexSearchCondition)).format(comparison,
                getValidValue(flexSearchCondition));
    }

    private Class getType(final FlexSearchCondition flexSearchCondition) {
        final String type = flexSearchCondition.getType();
        // An unknown or null type name falls through to Object, so its value is quoted.
        if (numericTypeNames.contains(type)) {
            return Number.class;
        }
        if (booleanTypeNames.contains(type)) {
            return Boolean.class;
        }
        return Object.class;
    }

    private String getAttribute(final FlexSearchCondition flexSearchCondition) {
        // The attribute name must be non-null, because the StringBuilder constructor rejects null.
        final StringBuilder attribute = new StringBuilder(flexSearchCondition.getAttribute());
        if (StringUtils.isNotEmpty(flexSearchCondition.getLocalization())) {
            attribute.append("[").append(flexSearchCondition.getLocalization()).append("]");
        }
        return attribute.toString();
    }


}
