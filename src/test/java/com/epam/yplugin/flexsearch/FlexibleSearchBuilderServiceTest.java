/*
 * Builds FlexibleSearch models for the Product table and checks the exact query text
 * FlexibleSearchBuilderService.buildQuery returns, spaces included. Condition fields are filled
 * with the enum constants' toString values, the form the builder view's combos store. One test
 * traces each comparison kind through its attribute type. One covers the select list without a
 * WHERE. One expects a RuntimeException when a comparison does not fit the type. One covers
 * quoting.
 */
package com.epam.yplugin.flexsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition;
import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Comparison;
import com.epam.yplugin.flexsearch.builder.model.FlexSearchCondition.Logic;
import com.epam.yplugin.flexsearch.builder.model.FlexibleSearch;
import com.epam.yplugin.flexsearch.builder.service.FlexibleSearchBuilderService;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The query builder view's conditions as its combos store them (the constants' texts) turned into query text. */
class FlexibleSearchBuilderServiceTest {

  /**
   * JUnit builds a new test-class instance for every test method, so each test gets a fresh
   * service.
   */
  private final FlexibleSearchBuilderService service = new FlexibleSearchBuilderService();

  /**
   * Logic and comparison go in as strings from toString(), not as enums, so the service has to
   * parse the same text the UI would hand it.
   */
  private static FlexSearchCondition condition(Logic logic, String attribute, String type, Comparison comparison, String value) {
    FlexSearchCondition condition = new FlexSearchCondition();
    condition.setLogicOperation(logic.toString());
    condition.setAttribute(attribute);
    condition.setType(type);
    condition.setOperation(comparison.toString());
    condition.setValue(value);
    return condition;
  }

  /**
   * Table name is fixed to Product. An empty attribute list leaves the builder to select "*".
   */
  private String build(List<String> attributes, FlexSearchCondition... conditions) {
    FlexibleSearch search = new FlexibleSearch();
    search.setTableName("Product");
    search.getAttributes().addAll(attributes);
    search.setConditions(List.of(conditions));
    return service.buildQuery(search);
  }

  @Test
  void eachComparisonKindIsWrittenByTheAttributeType() {
    FlexSearchCondition name = condition(Logic.AND, "name", "java.lang.String", Comparison.LIKE, "%shirt%");
    name.setLocalization("en");
    // The first condition's AND is not written: the WHERE is followed directly by the attribute.
    // Localization "en" turns {name} into {name[en]}. String values are quoted, while PK, long and
    // Long values are not. BETWEEN "1,5" is split at the comma into "1 AND 5". The Boolean "TRUE"
    // is written as lower-case true. IS NULL and IS NOT NULL drop the value, whether it is
    // "ignored" or empty.
    assertEquals(" SELECT * FROM {Product}  WHERE  {name[en]}  LIKE '%shirt%' "
        + "AND {code}  != 'p1' "
        + "OR {code}  NOT LIKE 'x%' "
        + "AND {pk}  BETWEEN 1 AND 5 "
        + "AND {pk}  >= 3 "
        + "OR {approved}  = true "
        + "AND {description}  IS NULL "
        + "AND {pk}  IS NOT NULL ",
        build(List.of(),
            name,
            condition(Logic.AND, "code", "java.lang.String", Comparison.NOT_EQUALS, "p1"),
            condition(Logic.OR, "code", "java.lang.String", Comparison.NOT_LIKE, "x%"),
            condition(Logic.AND, "pk", "de.hybris.platform.core.PK", Comparison.BETWEEN, "1,5"),
            condition(Logic.AND, "pk", "long", Comparison.GREATER_THAN_OR_EQUAL, "3"),
            condition(Logic.OR, "approved", "java.lang.Boolean", Comparison.EQUALS, "TRUE"),
            condition(Logic.AND, "description", "java.lang.String", Comparison.IS_NULL, "ignored"),
            condition(Logic.AND, "pk", "java.lang.Long", Comparison.IS_NOT_NULL, "")));
  }

  @Test
  void selectedAttributesWithoutConditions() {
    // Without conditions no WHERE is written. A single attribute gives two spaces after SELECT.
    // When "*" is among the attributes, the whole select list becomes "*" and "code" is not added.
    assertEquals(" SELECT  {code} FROM {Product} ", build(List.of("code")));
    assertEquals(" SELECT * FROM {Product} ", build(List.of("*", "code")));
  }

  @Test
  void comparisonsTheTypeCannotTakeFail() {
    // Each case fails for a different reason. BETWEEN gets one value with no comma, LIKE is used
    // on a numeric Long, and GREATER_THAN is used on a String.
    assertThrows(RuntimeException.class,
        () -> build(List.of(), condition(Logic.AND, "pk", "java.lang.Long", Comparison.BETWEEN, "1")));
    assertThrows(RuntimeException.class,
        () -> build(List.of(), condition(Logic.AND, "pk", "java.lang.Long", Comparison.LIKE, "1%")));
    assertThrows(RuntimeException.class,
        () -> build(List.of(), condition(Logic.AND, "code", "java.lang.String", Comparison.GREATER_THAN, "a")));
  }

  @Test
  void quotedValuesKeepTheirQuotesAndCharactersAreQuoted() {
    // The single quote in O'Brien is doubled inside the literal, and a Character value is quoted
    // like a String.
    assertEquals(" SELECT * FROM {Product}  WHERE  {name}  = 'O''Brien' "
        + "AND {grade}  = 'A' ",
        build(List.of(),
            condition(Logic.AND, "name", "java.lang.String", Comparison.EQUALS, "O'Brien"),
            condition(Logic.AND, "grade", "java.lang.Character", Comparison.EQUALS, "A")));
  }
}
