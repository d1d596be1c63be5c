package com.epam.yplugin.flexsearch.builder.model;

/**
 * One row of the query builder's condition table. The logic and operation hold the texts shown in
 * the row's combos, i.e. the toString of a Logic or Comparison constant.
 */
public class FlexSearchCondition {

    private String logicOperation;
    private String attribute;
    private String localization;
    /**
     * Type id of the attribute, e.g. java.lang.String; it picks the value formatter.
     */
    private String type;
    private String operation;
    private String value;

    public String getLogicOperation() {
        return logicOperation;
    }

    public void setLogicOperation(final String logicOperation) {
        this.logicOperation = logicOperation;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(final String attribute) {
        this.attribute = attribute;
    }

    public String getLocalization() {
        return localization;
    }

    public void setLocalization(final String localization) {
        this.localization = localization;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(final String operation) {
        this.operation = operation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "FlexSearchCondition{"
                + "logicOperation='" + logicOperation + '\''
                + ", attribute='" + attribute + '\''
                + ", localization='" + localization + '\''
                + ", type='" + type + '\''
                + ", operation='" + operation + '\''
                + ", value='" + value + '\''
                + '}';
    }

    /**
     * Written into the query as is, so the names are the SQL words.
     */
    public enum Logic {
        AND, OR
    }

    /**
     * The sign is the text shown in the operation combo and stored in the condition.
     */
    public enum Comparison {
        EQUALS("="), NOT_EQUALS("!="), GREATER_THAN(">"), LESS_THAN("<"), GREATER_THAN_OR_EQUAL(">="),
        LESS_THAN_OR_EQUAL("<="), BETWEEN("BETWEEN"), LIKE("LIKE"), NOT_LIKE("NOT LIKE"), IS_NULL("IS NULL"),
        IS_NOT_NULL("IS NOT NULL");

        private final String sign;

        Comparison(final String sign) {
            this.sign = sign;
        }

        /**
         * Null when no comparison has the sign.
         */
        public static Comparison getOperationBySign(final String sign) {
            for (final Comparison comparison : values()) {
                if (comparison.sign.equals(sign)) {
                    return comparison;
                }
            }
            return null;
        }

        /**
         * True for the comparisons that take no value.
         */
        public static boolean isNullOperation(final String sign) {
            final Comparison comparison = getOperationBySign(sign);
            return comparison == IS_NULL || comparison == IS_NOT_NULL;
        }

        @Override
        public String toString() {
            return sign;
        }
    }
}
