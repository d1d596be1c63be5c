/*
 * Holds one query description for FlexSearchQueryBuilder: the table name, the set of selected
 * attributes and an ordered list of conditions.
 */
package com.epam.yplugin.flexsearch.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FlexibleSearch {
  private String tableName;
  /**
   * Starts empty and is changed through getAttributes; kept empty, or with "*" added, it makes the
   * builder select *.
   */
  private Set attributes = new HashSet();
  /**
   * Null until setConditions is called.
   */
  private List conditions;
  
  public FlexibleSearch() {
  }
  
  public String getTableName() {
    return this.tableName;
  }
  
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }
  
  public Set getAttributes() {
    return this.attributes;
  }
  
  public List getConditions() {
    return this.conditions;
  }
  
  public void setConditions(Collection conditions) {
    // Copies into a new LinkedList, so later changes to the passed collection are not seen here.
    this.conditions = new LinkedList(conditions);
  }
  
  @Override
  public String toString() {
    return "FlexibleSearch{tableName=\'" + this.tableName + '\'' + ", attributes=" + this.attributes + ", conditions="
        + this.conditions + '}';
  }
}
