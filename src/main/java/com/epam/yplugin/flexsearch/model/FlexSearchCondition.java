/*
 * Mutable bean describing one WHERE condition entirely as strings, read by FlexSearchQueryBuilder
 * when it renders the condition.
 */
package com.epam.yplugin.flexsearch.model;

public class FlexSearchCondition {
  /**
   * Text written before this condition, for example AND; the builder sets it to null on the first
   * condition of every query it builds.
   */
  private String logicOperation;
  private String attribute;
  private String qualifier;
  /**
   * Compared exactly with the builder's numeric and boolean type-name lists; any other name, null
   * included, selects quoted text formatting.
   */
  private String valueType;
  /**
   * Operator sign, turned into a Comparison by Comparison.getOperationBySign.
   */
  private String operation;
  /**
   * Raw text; null or empty is formatted as an empty string.
   */
  private String value;
  
  public FlexSearchCondition() {
  }
  
  public String getQualifier() {
    return this.qualifier;
  }
  
  public void setQualifier(String qualifier) {
    this.qualifier = qualifier;
  }
  
  public String getValueType() {
    return this.valueType;
  }
  
  public void setValueType(String valueType) {
    this.valueType = valueType;
  }
  
  public String getOperation() {
    return this.operation;
  }
  
  public void setOperation(String operation) {
    this.operation = operation;
  }
  
  public String getLogicOperation() {
    return this.logicOperation;
  }
  
  public void setLogicOperation(String logicOperation) {
    this.logicOperation = logicOperation;
  }
  
  public String getAttribute() {
    return this.attribute;
  }
  
  public void setAttribute(String attribute) {
    this.attribute = attribute;
  }
  
  public String getValue() {
    return this.value;
  }
  
  public void setValue(String value) {
    this.value = value;
  }
  
  @Override
  public String toString() {
    // Qualifier and valueType are left out of this text.
    return "FlexSearchCondition{logicOperation=\'" + this.logicOperation + '\'' + ", attribute=\'" + this.attribute + '\''
        + ", operation=\'" + this.operation + '\'' + ", value=\'" + this.value + '\'' + '}';
  }
}
