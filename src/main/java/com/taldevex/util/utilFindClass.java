package com.taldevex.util;

// Helpers about primitive types and their wrapper classes.
public class utilFindClass
{
    // True for Integer, Long, Boolean and the other wrappers of primitive types.
    public static boolean isPrimitiveWrapper(Class c)
    {
        // Only the eight wrappers listed below qualify; int.class itself and Void give false.
        return getPrimitiveClass(c) != null;
    }

    // The primitive type wrapped by the class, e.g. int for Integer.
    public static Class getPrimitiveClass(Class c)
    {
        // The comparison is by identity over the eight pairs; an unknown class or null gives null.
        for (int i = 0; i < wrappers.length; i++)
        {
            if (wrappers[i][0] == c)
            {
                return wrappers[i][1];
            }
        }
        return null;
    }

    /**
     * Each pair is the wrapper class, then its primitive type.
     */
    private static final Class[][] wrappers = {
        { Boolean.class, boolean.class }, { Byte.class, byte.class },
        { Character.class, char.class }, { Short.class, short.class },
        { Integer.class, int.class }, { Long.class, long.class },
        { Float.class, float.class }, { Double.class, double.class } };
}
