package com.taldevex.api;

// Description of one parameter marker: its mode and data type.
public class apiParameterMetaData
{
    private int parameterMode;
    private int parameterType;
    private int parameterLength;
    private int parameterScale;

    public void setParameterMode(int parameterMode)
    {
        this.parameterMode = parameterMode;
    }

    /**
     * Type, length and scale are only ever set together, so a length or scale is always read as
     * belonging to the type set with it.
     */
    public void setParameterTypeAndRelatedFields(int type, int length, int scale)
    {
        this.parameterType = type;
        this.parameterLength = length;
        this.parameterScale = scale;
    }

    public int getParameterMode()
    {
        return parameterMode;
    }

    public int getParameterType()
    {
        return parameterType;
    }

    public int getParameterLength()
    {
        return parameterLength;
    }

    public int getParameterScale()
    {
        return parameterScale;
    }
}
