/*
 * Formats comparisons for values whose type name the query builder maps to neither Number nor
 * Boolean.
 */
package com.epam.yplugin.flexsearch.builder.service.formatter.strategy;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.builder.service.formatter.TypeFormatterStrategy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values for all other types are wrapped in single quotes, with any single quote doubled. Only the six
 * comparisons listed here have a template.
 */
public class ObjectFormatterStrategy implements TypeFormatterStrategy {

    private final Map<FlexSearchCondition.Comparison, String> objectExpressionFormatter =
            new LinkedHashMap<FlexSearchCondition.Comparison, String>() {{
                put(FlexSearchCondition.Comparison.EQUALS, " = '%s' ");
                put(FlexSearchCondition.Comparison.NOT_EQUALS, " != '%s' ");
                put(FlexSearchCondition.Comparison.LIKE, " LIKE '%s' ");
                put(FlexSearchCondition.Comparison.NOT_LIKE, " NOT LIKE '%s' ");
                put(FlexSearchCondition.Comparison.IS_NOT_NULL, " IS NOT NULL ");
                put(FlexSearchCondition.Comparison.IS_NULL, " IS NULL ");
            }};

    @Override
    public String format(final FlexSearchCondition.Comparison comparison, final String param) {
        // O'Brien with EQUALS gives " = 'O''Brien' ". LIKE wildcards pass through unchanged, and a
        // null value reaches String.format, which writes it as the text null.
        return String.format(objectExpressionFormatter.get(comparison), param == null ? null : param.replace("'", "''"));
    }
}
