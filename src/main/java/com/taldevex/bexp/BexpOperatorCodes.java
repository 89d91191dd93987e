/*
 * Integer codes for boolean-expression operators, a table of their display strings, an escape
 * character and default selectivity fractions. Each operator code from 1 to 15 is also the index
 * of its string in the table, so the two must be changed together.
 */
package com.taldevex.bexp;

public interface BexpOperatorCodes {

    //Operators
    int BEXP_NO_COMPLIMENT_OPERATOR = -1;
    int BEXP_EQUALS = 1;
    int BEXP_GREATER_THAN = 2;
    int BEXP_GREATER_THAN_OR_EQUALS = 3;
    int BEXP_LESS_THAN = 4;
    int BEXP_LESS_THAN_OR_EQUALS = 5;
    int BEXP_NOT_EQUALS = 6;
    int BEXP_LIKE = 7;
    int BEXP_NOT_LIKE = 8;
    int BEXP_IS_NULL = 9;
    int BEXP_IS_NOT_NULL = 10;
    int BEXP_IN = 11;
    int BEXP_NOT = 12;
    int BEXP_EXISTS = 13;
    int BEXP_OR = 14;
    int BEXP_AND = 15;

    /**
     * Indexed by operator code, so BEXP_GREATER_THAN_OR_EQUALS (3) reads ">=" and BEXP_AND (15)
     * reads "AND". The first entry is filler so that code n lines up with entry n, and
     * bexpPredicate.toString reads this table directly.
     */
    String [] BEXP_PREDICATE_STRINGS = { "",
                                         "=",
                                         ">",
                                         ">=",
                                         "<",
                                         "<=",
                                         "<>",
                                         "LIKE",
                                         "NOT_LIKE",
                                         "IS_NULL",
                                         "IS_NOT_NULL",
                                         "IN",
                                         "NOT",
                                         "EXISTS",
                                         "OR",
                                         "AND"
                                         };

    String BEXP_ESCAPE_CHAR = "\\";

    /**
     * Default selectivities are fractions between 0 and 1; for example, 0.20 for a range
     * comparison against 0.01 for equality.
     */
    double BEXP_EQUALS_DEFAULT_SEL = 0.01;
    double BEXP_IS_NULL_DEFAULT_SEL = 0.01;
    double BEXP_LIKE_DEFAULT_SEL = 0.03;
    double BEXP_RANGE_DEFAULT_SEL = 0.20;
    double BEXP_NOT_DEFAULT_SEL = 0.50;
    double BEXP_IN_DEFAULT_SEL = 0.05;
    double BEXP_EXISTS_DEFAULT_SEL = 0.05;

    /**
     * The fallback default reuses the equality value, 0.01.
     */
    double BEXP_DEFAULT_DEFAULT_SEL = BEXP_EQUALS_DEFAULT_SEL;
}
