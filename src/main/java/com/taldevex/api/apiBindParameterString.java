package com.taldevex.api;

// Value of a parameter bound as a String.
public class apiBindParameterString extends apiBindParameter
{
    public apiBindParameterString(int position, int dataType, String value)
    {
        super(position, dataType, value);
    }

    public int getBindParameterType()
    {
        throw new UnsupportedOperationException("gap");
    }

    // a String holds no file or stream, so there is nothing to release
    public void releaseResources()
    {
    }
}
