/*
 * Turns a FlexibleSearch into a query string: a SELECT list, FROM {table}, then, if there are
 * conditions, WHERE with each condition rendered. Each condition's valueType picks a class key,
 * that key picks an OperatorFormatter, and the formatter renders the operator together with the
 * value. The builder keeps no state between calls beyond the type lists and formatters set up in
 * the constructor.
 */
package com.epam.yplugin.flexsearch.query;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;
import com.epam.yplugin.flexsearch.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.model.FlexibleSearch;
import com.epam.yplugin.flexsearch.query.operator.OperatorFormatter;
import com.epam.yplugin.flexsearch.query.operator.impl.BooleanFormatter;
import com.epam.yplugin.flexsearch.query.operator.impl.NumberFormatter;
import com.epam.yplugin.flexsearch.query.operator.impl.ObjectFormatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class FlexSearchQueryBuilder {
  private static final String SELECT_CLAUSE = " SELECT ";
  private static final String FROM_CLAUSE = " FROM ";
  private static final String WHERE_CLAUSE = " WHERE ";
  /**
   * Keyed by Number, Boolean or Object class; resolveValueClass returns only these three, so every
   * lookup finds a formatter.
   */
  private final Map formatters = new HashMap();
  private final List numericTypeNames;
  private final List booleanTypeNames;
  
  public FlexSearchQueryBuilder() {
    // Matched by exact string; the PK class name is listed so its values are written unquoted,
    // like numbers.
    String[] numericTypes = new String[] { "byte", "java.lang.Byte", "short", "java.lang.Short", "int",
        "java.lang.Integer", "float", "java.lang.Float", "long", "java.lang.Long",
        "double", "java.lang.Double", "de.hybris.platform.core.PK" };
    this.numericTypeNames = Arrays.asList(numericTypes);
    String[] booleanTypes = new String[] { "boolean", "java.lang.Boolean" };
    this.booleanTypeNames = Arrays.asList(booleanTypes);
    this.initFormatters();
  }
  
  private void initFormatters() {
    this.formatters.put(Object.class, new ObjectFormatter());
    this.formatters.put(Number.class, new NumberFormatter());
    this.formatters.put(Boolean.class, new BooleanFormatter());
  }

  /**
   * Example: table Product, attributes {code}, and one condition on code of type java.lang.String
   * whose sign maps to EQUALS with value abc gives " SELECT  {code} FROM {Product}  WHERE  {code}
   * = 'abc' ". Building also clears the first condition's logic operation on the caller's object.
   */
  public String buildQuery(FlexibleSearch search) {
    StringBuilder builder = new StringBuilder(" SELECT ");
    this.appendSelectList(builder, search);
    builder.append(" FROM ").append("{").append(search.getTableName()).append("} ");
    if (CollectionUtils.isNotEmpty(search.getConditions())) {
      builder.append(" WHERE ").append(" ");
      this.appendConditions(builder, search);
    }
    return builder.toString();
  }
  
  private void appendSelectList(StringBuilder builder, FlexibleSearch search) {
    Set attributes = search.getAttributes();
    // Attributes come from a HashSet, so they are listed in hash order, not in the order they were
    // added.
    if (CollectionUtils.isEmpty(attributes) || attributes.contains("*")) {
      builder.append("*");
      return;
    }
    Iterator iterator = attributes.iterator();
    while (iterator.hasNext()) {
      String attribute = (String) iterator.next();
      // Every attribute gets a leading ", ", including the first one.
      builder.append(", {").append(attribute).append("}");
    }
    // drop the comma in front of the first attribute
    builder.deleteCharAt(builder.indexOf(", "));
  }
  
  private void appendConditions(StringBuilder builder, FlexibleSearch search) {
    if (CollectionUtils.isNotEmpty(search.getConditions())) {
      // the first condition is not joined to a previous one
      ((FlexSearchCondition) search.getConditions().get(0)).setLogicOperation(null);
      Iterator iterator = search.getConditions().iterator();
      while (iterator.hasNext()) {
        FlexSearchCondition condition = (FlexSearchCondition) iterator.next();
        // Only text already in the condition joins it to the previous one; a later condition with
        // an empty logic operation follows the previous fragment with nothing in between.
        if (StringUtils.isNotEmpty(condition.getLogicOperation())) {
          builder.append(condition.getLogicOperation()).append(" ");
        }
        builder.append("{").append(this.formatAttributePath(condition)).append("} ")
            .append(this.formatCondition(condition));
      }
    }
  }

  private String formatValue(FlexSearchCondition condition) {
    // Null and empty both become "", so formatters never receive null.
    return StringUtils.isNotEmpty(condition.getValue()) ? condition.getValue() : "";
  }

  private String formatCondition(FlexSearchCondition condition) {
    return this.formatOperator(Comparison.getOperationBySign(condition.getOperation()), condition);
  }

  private String formatOperator(Comparison comparisonOperator, FlexSearchCondition condition) {
    return ((OperatorFormatter) this.formatters.get(this.resolveValueClass(condition)))
        .format(comparisonOperator, this.formatValue(condition));
  }

  /**
   * Example: "int" or "java.lang.Long" gives Number, "boolean" gives Boolean, and
   * "java.lang.String" or null gives Object.
   */
  private Class resolveValueClass(FlexSearchCondition condition) {
    String typeName = condition.getValueType();
    if (this.numericTypeNames.contains(typeName)) {
      return Number.class;
    } else {
      return this.booleanTypeNames.contains(typeName) ? Boolean.class : Object.class;
    }

  }

  /**
   * Example: attribute name with qualifier en gives "name[en]"; with no qualifier it gives just
   * "name".
   */
  private String formatAttributePath(FlexSearchCondition condition) {
    StringBuilder builder = new StringBuilder(condition.getAttribute());
    if (StringUtils.isNotEmpty(condition.getQualifier())) {
      builder.append("[").append(condition.getQualifier()).append("]");
    }

    return builder.toString();
  }
}
