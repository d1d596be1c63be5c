package com.epam.yplugin.flexsearch.query.operator;

import com.epam.yplugin.flexsearch.model.ComparisonOperator;

public interface OperatorFormatter {
  String format(ComparisonOperator comparisonOperator, String value);
}
