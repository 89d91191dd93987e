package com.taldevex.def;

import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;

// Definition of a routine parameter (or of a returned value).
public class defParameter
{
    private parseToken parameterName;
    private defDataType parameterDataType;
    private int parameterType;
    private int parameterMode;
    private int ordinalPosition;
    private expInterface parameterExpression;
    private boolean isMarker = false;

    public defParameter()
    {
    }

    public parseToken getParameterName()
    {
        return parameterName;
    }

    /**
     * Null until set; toString then prints the name as null.
     */
    public void setParameterName(parseToken parameterName)
    {
        this.parameterName = parameterName;
    }

    public defDataType getParameterDataType()
    {
        return parameterDataType;
    }

    /**
     * Null until set; toString then reports type -1.
     */
    public void setParameterDataType(defDataType parameterDataType)
    {
        this.parameterDataType = parameterDataType;
    }

    public int getParameterType()
    {
        return parameterType;
    }

    public void setParameterType(int parameterType)
    {
        this.parameterType = parameterType;
    }

    public int getParameterMode()
    {
        return parameterMode;
    }

    public void setParameterMode(int parameterMode)
    {
        this.parameterMode = parameterMode;
    }

    public int getOrdinalPosition()
    {
        return ordinalPosition;
    }

    public void setOrdinalPosition(int ordinalPosition)
    {
        this.ordinalPosition = ordinalPosition;
    }

    public void setParameterExpression(expInterface parameterExpression)
    {
        this.parameterExpression = parameterExpression;
    }

    public void setIsMarker(boolean isMarker)
    {
        this.isMarker = isMarker;
    }

    /**
     * This tolerates nulls: a missing name prints null, and a missing data type prints type -1.
     */
    public String toString()
    {
        return "name=" + (parameterName == null ? null : parameterName.getStringValue())
            + " mode=" + parameterMode
            + " type=" + (parameterDataType == null ? -1 : parameterDataType.getType())
            + " position=" + ordinalPosition;
    }
}
