/*
 * Templates for boolean conditions: equality and inequality take the value, and the two null
 * checks ignore it.
 */
package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;

import java.util.LinkedHashMap;

class BooleanFormatTemplates extends LinkedHashMap {
  /**
   * Set from the constructor argument; the templates do not read it.
   */
  final BooleanFormatter formatter;
  
  BooleanFormatTemplates(BooleanFormatter formatter) {
    this.formatter = formatter;
    this.put(Comparison.EQUALS, " = %s ");
    this.put(Comparison.NOT_EQUALS, " != %s ");
    this.put(Comparison.IS_NOT_NULL, " IS NOT NULL ");
    this.put(Comparison.IS_NULL, " IS NULL ");
  }
  
}
