package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.exp.expCast;
import com.taldevex.exp.expInterface;

// Base of the cast operators: the source expression is operand 0, the result type is kept as
// a data type definition.
public abstract class castBase extends expCast
{
    private defDataType resultType;

    public expInterface getSourceExpression()
    {
        return getOperand(0);
    }

    public void setSourceExpression(expInterface source)
    {
        setOperand(0, source);
    }

    public defDataType getResultType()
    {
        return resultType;
    }

    public void setResultDataType(defDataType resultType)
    {
        this.resultType = resultType;
    }

    public abstract int getResultDataType();

    // Converts boolean text to numeric text; an empty string means the text is not a boolean.
    protected String convertBooleanToNumeric(String value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
