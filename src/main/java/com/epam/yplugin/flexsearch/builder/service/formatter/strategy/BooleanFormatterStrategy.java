/*
 * Renders boolean comparisons; only equality, inequality and the two null checks have templates.
 */
package com.epam.yplugin.flexsearch.builder.service.formatter.strategy;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.builder.service.formatter.TypeFormatterStrategy;

import java.util.LinkedHashMap;
import java.util.Map;

public class BooleanFormatterStrategy implements TypeFormatterStrategy {

    private final Map<FlexSearchCondition.Comparison, String> booleanExpressionFormatter =
            new LinkedHashMap<FlexSearchCondition.Comparison, String>() {{
                put(FlexSearchCondition.Comparison.EQUALS, " = %s ");
                put(FlexSearchCondition.Comparison.NOT_EQUALS, " != %s ");
                put(FlexSearchCondition.Comparison.IS_NOT_NULL, " IS NOT NULL ");
                put(FlexSearchCondition.Comparison.IS_NULL, " IS NULL ");

            }};

    @Override
    public String format(final FlexSearchCondition.Comparison comparison, final String param) {
        // Boolean.parseBoolean normalizes the value, so "TRUE" gives true and anything else,
        // including an empty value, gives false; the null-check templates have no placeholder and
        // ignore it.
        return String.format(booleanExpressionFormatter.get(comparison), String.valueOf(Boolean.parseBoolean(param)));
    }
}
