package com.epam.yplugin.flexsearch.query.operator.impl;

import com.epam.yplugin.flexsearch.model.ComparisonOperator;
import com.epam.yplugin.flexsearch.query.operator.OperatorFormatter;

import java.util.Map;

public class ObjectFormatter implements OperatorFormatter {
  private final Map templates;
  
  public ObjectFormatter() {
    this.templates = new ObjectFormatTemplates(this);
  }
  
  @Override
  public String format(ComparisonOperator comparisonOperator, String value) {
    return String.format((String) this.templates.get(comparisonOperator), new Object[] { value });
  }
}
