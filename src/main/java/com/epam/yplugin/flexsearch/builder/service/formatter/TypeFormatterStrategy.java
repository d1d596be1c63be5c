/*
 * Renders one comparison and its value as a query fragment for one value type.
 */
package com.epam.yplugin.flexsearch.builder.service.formatter;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition;

public interface TypeFormatterStrategy {
    String format(FlexSearchCondition.Comparison comparison, String param);
}
