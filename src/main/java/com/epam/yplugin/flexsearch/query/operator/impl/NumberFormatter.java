/*
 * Formats numeric conditions, inserting the value text unchanged except for BETWEEN, which splits
 * it into two bounds.
 */
package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;
import com.epam.yplugin.flexsearch.query.operator.OperatorFormatter;

import java.util.Map;

public class NumberFormatter implements OperatorFormatter {
  private final Map<Comparison, String> templates = new NumberFormatTemplates(this);
  
  @Override
  public String format(Comparison comparisonOperator, String value) {
    return comparisonOperator == Comparison.BETWEEN ? this.formatBetween(value)
        : String.format(this.templates.get(comparisonOperator), new Object[] { value });
  }
  
  private String formatBetween(String value) {
    // Example: "5,10" gives " BETWEEN 5 AND 10 "; "5," or "1,2,3" throw, and parts are not
    // trimmed, so "5, 10" keeps the space.
    String[] params = value.split(",");
    if (params.length != 2) {
      throw new RuntimeException("Between must have two arguments");
    }
    return String.format(this.templates.get(Comparison.BETWEEN), new Object[] { params[0], params[1] });
  }
}
