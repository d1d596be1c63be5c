package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.model.ComparisonOperator;

import java.util.LinkedHashMap;

class BooleanFormatTemplates extends LinkedHashMap {
  final BooleanFormatter formatter;
  
  BooleanFormatTemplates(BooleanFormatter formatter) {
    this.formatter = formatter;
    this.put(ComparisonOperator.EQUALS, " = %s ");
    this.put(ComparisonOperator.NOT_EQUALS, " != %s ");
    this.put(ComparisonOperator.IS_NOT_NULL, " IS NOT NULL ");
    this.put(ComparisonOperator.IS_NULL, " IS NULL ");
  }
  
}
