package com.taldevex.tcheck;

// A container whose sub elements are type checked through an array.
public interface tcheckContainerArray
{
    /**
     * Returns the sub elements whose types are to be checked.
     */
    Object[] getTypeCheckArray();
}
