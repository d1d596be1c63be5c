/*
 * Templates for text and other object values: the value goes inside single quotes, LIKE patterns
 * included, and the null checks ignore it.
 */
package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;

import java.util.LinkedHashMap;

class ObjectFormatTemplates extends LinkedHashMap {
  /**
   * Set from the constructor argument; the templates do not read it.
   */
  final ObjectFormatter formatter;
  
  ObjectFormatTemplates(ObjectFormatter formatter) {
    this.formatter = formatter;
    this.put(Comparison.EQUALS, " = \'%s\' ");
    this.put(Comparison.NOT_EQUALS, " != \'%s\' ");
    this.put(Comparison.LIKE, " LIKE \'%s\' ");
    this.put(Comparison.NOT_LIKE, " NOT LIKE \'%s\' ");
    this.put(Comparison.IS_NOT_NULL, " IS NOT NULL ");
    this.put(Comparison.IS_NULL, " IS NULL ");
  }
}
