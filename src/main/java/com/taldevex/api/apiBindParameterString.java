package com.taldevex.api;

// Value of a parameter bound as a String.
public class apiBindParameterString extends apiBindParameter
{
    public apiBindParameterString(int position, int dataType, String value)
    {
        super(position, dataType, value);
    }

    // kind 1: a value held in memory (2 is a stream, 5 a reader)
    public int getBindParameterType()
    {
        return 1;
    }

    // a String holds no file or stream, so there is nothing to release
    public void releaseResources()
    {
    }
}
