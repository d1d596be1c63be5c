package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.model.ComparisonOperator;

import java.util.LinkedHashMap;

class NumberFormatTemplates extends LinkedHashMap {
  final NumberFormatter formatter;
  
  NumberFormatTemplates(NumberFormatter formatter) {
    this.formatter = formatter;
    this.put(ComparisonOperator.EQUALS, " = %s ");
    this.put(ComparisonOperator.GREATER_THAN, " > %s ");
    this.put(ComparisonOperator.LESS_THAN, " < %s ");
    this.put(ComparisonOperator.GREATER_THAN_OR_EQUAL, " >= %s ");
    this.put(ComparisonOperator.LESS_THAN_OR_EQUAL, " <= %s ");
    this.put(ComparisonOperator.NOT_EQUALS, " != %s ");
    this.put(ComparisonOperator.BETWEEN, " BETWEEN %s AND %s ");
    this.put(ComparisonOperator.IS_NOT_NULL, " IS NOT NULL ");
    this.put(ComparisonOperator.IS_NULL, " IS NULL ");
  }
}
