package com.taldevex.exp;

// Operator created by a built-in SQL function factory.
public abstract class expSQLFunctionOperator extends expOperator
{
}
