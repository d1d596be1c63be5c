/*
 * Formats text-like conditions through ObjectFormatTemplates after escaping quotes in the value.
 */
package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;
import com.epam.yplugin.flexsearch.query.operator.OperatorFormatter;

import java.util.Map;

public class ObjectFormatter implements OperatorFormatter {
  private final Map templates;
  
  public ObjectFormatter() {
    this.templates = new ObjectFormatTemplates(this);
  }
  
  @Override
  public String format(Comparison comparisonOperator, String value) {
    // Doubling each single quote keeps the value inside the template's quotes: O'Brien becomes
    // 'O''Brien'.
    return String.format((String) this.templates.get(comparisonOperator), new Object[] { value.replace("'", "''") });
  }
}
