package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

// CAST of operand 0 (the source) to a target type, length and scale.
public class expCast extends expOperator
{
    private int targetType;
    private int targetLength;
    private int targetScale;

    public int getNumberOfOperands()
    {
        return 1;
    }

    public void setSourceTarget(expInterface source, int targetType)
    {
        setOperand(0, source);
        this.targetType = targetType;
    }

    public int getTargetType()
    {
        return targetType;
    }

    public int getTargetLength()
    {
        return targetLength;
    }

    public void setTargetLength(int targetLength)
    {
        this.targetLength = targetLength;
    }

    public int getTargetScale()
    {
        return targetScale;
    }

    public void setTargetScale(int targetScale)
    {
        this.targetScale = targetScale;
    }

    public boolean getAddedByTypeChecker()
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
