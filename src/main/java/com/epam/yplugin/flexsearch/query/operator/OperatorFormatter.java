/*
 * Renders a comparison and its value text as the fragment that follows the attribute in a WHERE
 * clause.
 */
package com.epam.yplugin.flexsearch.query.operator;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;

public interface OperatorFormatter {
  String format(Comparison comparisonOperator, String value);
}
