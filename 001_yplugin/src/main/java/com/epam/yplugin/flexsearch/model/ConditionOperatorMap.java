package com.epam.yplugin.flexsearch.model;

import org.apache.commons.collections4.map.HashedMap;

class ConditionOperatorMap extends HashedMap {
  
  ConditionOperatorMap() {
    ComparisonOperator[] operators = ComparisonOperator.values();
    int length = operators.length;
    for (int i = 0; i < length; ++i) {
      ComparisonOperator conditionOperation = operators[i];
      this.put(conditionOperation.key, conditionOperation);
    }
  }
  
}
