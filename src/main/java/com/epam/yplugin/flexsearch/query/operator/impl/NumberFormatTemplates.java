/*
 * Templates for numeric conditions: values go in unquoted, BETWEEN takes two bounds and the null
 * checks take none.
 */
package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;

import java.util.LinkedHashMap;

class NumberFormatTemplates extends LinkedHashMap {
  /**
   * Set from the constructor argument; the templates do not read it.
   */
  final NumberFormatter formatter;
  
  NumberFormatTemplates(NumberFormatter formatter) {
    this.formatter = formatter;
    this.put(Comparison.EQUALS, " = %s ");
    this.put(Comparison.GREATER_THAN, " > %s ");
    this.put(Comparison.LESS_THAN, " < %s ");
    this.put(Comparison.GREATER_THAN_OR_EQUAL, " >= %s ");
    this.put(Comparison.LESS_THAN_OR_EQUAL, " <= %s ");
    this.put(Comparison.NOT_EQUALS, " != %s ");
    // Its two placeholders are filled by NumberFormatter.formatBetween from the comma-split value.
    this.put(Comparison.BETWEEN, " BETWEEN %s AND %s ");
    this.put(Comparison.IS_NOT_NULL, " IS NOT NULL ");
    this.put(Comparison.IS_NULL, " IS NULL ");
  }
}
