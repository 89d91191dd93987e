package com.taldevex.cast;

// Creates a new cast operator for one source/result type pair.
public interface castIFactory
{
    /**
     * Every implementation shown returns a new operator on each call.
     */
    castBase makeNew();
}
