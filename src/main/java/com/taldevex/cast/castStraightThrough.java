package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Operator used for a cast between equal types: the source value is the result.
 */
public class castStraightThrough extends castBase
{
    public int getResultDataType()
    {
        // A result type of 0, or none, falls back to the target type.
        if (getResultType() != null && getResultType().getType() != 0)
        {
            return getResultType().getType();
        }
        return getTargetType();
    }

    public void evaluateOperator() throws dbexcpException
    {
        setData(getSourceData());
    }
}
