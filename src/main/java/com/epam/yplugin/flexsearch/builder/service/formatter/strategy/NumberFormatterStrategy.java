/*
 * Renders comparisons on numeric values, which are inserted without quotes or checks, so "42" with
 * EQUALS becomes " = 42 ".
 */
package com.epam.yplugin.flexsearch.builder.service.formatter.strategy;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.builder.service.formatter.TypeFormatterStrategy;

import java.util.LinkedHashMap;
import java.util.Map;

public class NumberFormatterStrategy implements TypeFormatterStrategy {

    private final Map<FlexSearchCondition.Comparison, String> numberExpressionFormatter =
            new LinkedHashMap<FlexSearchCondition.Comparison, String>() {{
                put(FlexSearchCondition.Comparison.EQUALS, " = %s ");
                put(FlexSearchCondition.Comparison.GREATER_THAN, " > %s ");
                put(FlexSearchCondition.Comparison.LESS_THAN, " < %s ");
                put(FlexSearchCondition.Comparison.GREATER_THAN_OR_EQUAL, " >= %s ");
                put(FlexSearchCondition.Comparison.LESS_THAN_OR_EQUAL, " <= %s ");
                put(FlexSearchCondition.Comparison.NOT_EQUALS, " != %s ");
                put(FlexSearchCondition.Comparison.BETWEEN, " BETWEEN %s AND %s ");
                put(FlexSearchCondition.Comparison.IS_NOT_NULL, " IS NOT NULL ");
                put(FlexSearchCondition.Comparison.IS_NULL, " IS NULL ");

            }};

    @Override
    public String format(final FlexSearchCondition.Comparison comparison, final String param) {
        // BETWEEN is the only template with two placeholders, so it takes its own path.
        if (comparison == FlexSearchCondition.Comparison.BETWEEN) {
            return handleIfBetweenOperation(param);
        } else {
            return String.format(numberExpressionFormatter.get(comparison), param);
        }
    }

    private String handleIfBetweenOperation(final String param) {
        // Expects "low,high", so "1,5" gives " BETWEEN 1 AND 5 ". Spaces around the comma are
        // kept, and split drops trailing empty parts, so "1," has one part and is rejected.
        final String[] values = param.split(",");
        if (values.length != 2) {
            throw new RuntimeException("Between must have two arguments");
        }
        // The array is passed as the varargs and fills both placeholders in order.
        return String.format(numberExpressionFormatter
                .get(FlexSearchCondition.Comparison.BETWEEN), values);
    }
}
