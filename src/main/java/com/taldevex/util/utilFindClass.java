package com.taldevex.util;

// Helpers about primitive types and their wrapper classes.
public class utilFindClass
{
    // True for Integer, Long, Boolean and the other wrappers of primitive types.
    public static boolean isPrimitiveWrapper(Class c)
    {
        throw new UnsupportedOperationException("gap");
    }

    // The primitive type wrapped by the class, e.g. int for Integer.
    public static Class getPrimitiveClass(Class c)
    {
        throw new UnsupportedOperationException("gap");
    }
}
