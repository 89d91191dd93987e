package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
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

    // Converts boolean text to numeric text; an empty string means the text is neither a
    // boolean nor a number. TRUE gives "1" and FALSE "0", in any letter case; number text is
    // kept as it is. Blanks around the text are ignored.
    protected String convertBooleanToNumeric(String value) throws dbexcpException
    {
        // A null value is treated like empty text.
        String text = (value == null) ? "" : value.trim();
        if (text.equalsIgnoreCase(dtConstants.DT_TRUE))
        {
            return dtConstants.DT_TRUE_NUMERIC;
        }
        if (text.equalsIgnoreCase(dtConstants.DT_FALSE))
        {
            return dtConstants.DT_FALSE_NUMERIC;
        }
        try
        {
            dtNumber.parse(text);
            // This returns the trimmed text, not the parsed number: " 12.50 " gives "12.50".
            return text;
        }
        catch (dbexcpException e)
        {
            // A parse failure is not rethrown; callers must test for the empty result.
            return "";
        }
    }

    // The evaluated value of the source.
    protected dtInterface getSourceData()
    {
        return getSourceExpression().getData();
    }

    // True when the source has no value.
    protected boolean isSourceNull()
    {
        dtInterface data = getSourceData();
        // Both a missing value object and an SQL null count as null.
        return data == null || data.isNull();
    }

    // The result type's length: the target length, else the length in the result type.
    protected int getResultLength()
    {
        // A target length of 0 or less means none is set, and the result type's length or 0 is
        // used.
        if (getTargetLength() > 0)
        {
            return getTargetLength();
        }
        return (resultType == null) ? 0 : resultType.getLength();
    }

    // The result type's scale: the target scale, else the scale in the result type.
    protected int getResultScale()
    {
        // With no result type the target scale is returned even when it is 0 or negative.
        if (getTargetScale() > 0 || resultType == null)
        {
            return getTargetScale();
        }
        return resultType.getScale();
    }
}
