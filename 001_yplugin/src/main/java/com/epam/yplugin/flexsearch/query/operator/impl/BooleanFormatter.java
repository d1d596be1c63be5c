package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.model.ComparisonOperator;
import com.epam.yplugin.flexsearch.query.operator.OperatorFormatter;

import java.util.Map;

public class BooleanFormatter implements OperatorFormatter {
  private final Map templates = new BooleanFormatTemplates(this);
  
  @Override
  public String format(ComparisonOperator comparisonOperator, String value) {
    return String.format((String) this.templates.get(comparisonOperator),
        new Object[] { String.valueOf(Boolean.parseBoolean(value)) });

  }
}
