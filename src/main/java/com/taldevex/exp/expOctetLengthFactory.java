package com.taldevex.exp;

// Factory of the OCTET_LENGTH function operator.
public class expOctetLengthFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call.
        return new expOctetLength();
    }
}
