package com.taldevex.exp;

// Factory of the CHAR_LENGTH function operator.
public class expCharLengthFactory implements expISQLFunctionFactory
{
    /**
     * Each call returns a new operator; no operator is shared between calls.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expCharLength();
    }
}
