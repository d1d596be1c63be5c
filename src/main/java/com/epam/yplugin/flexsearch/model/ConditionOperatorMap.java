/*
 * Maps each Comparison constant's toString text to the constant itself, filled once when the map
 * is constructed.
 */
package com.epam.yplugin.flexsearch.model;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;

import org.apache.commons.collections4.map.HashedMap;

class ConditionOperatorMap extends HashedMap {
  
  ConditionOperatorMap() {
    Comparison[] operators = Comparison.values();
    int length = operators.length;
    for (int i = 0; i < length; ++i) {
      Comparison conditionOperation = operators[i];
      // Keys come from toString, so a constant with an overridden toString is found by that text
      // rather than by its enum name.
      this.put(conditionOperation.toString(), conditionOperation);
    }
  }
  
}
