package com.taldevex.util;

import com.taldevex.def.defColumn;
import com.taldevex.def.defDataType;
import com.taldevex.exp.expBase;

// Facts about SQL data types, given as internal type codes.
public class utilSQL
{
    public static String getTypeName(int type)
    {
        throw new UnsupportedOperationException("gap");
    }

    // Name of the Java class holding values of the type.
    public static String getTypeClassName(int type)
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean isTypeNumeric(int type)
    {
        throw new UnsupportedOperationException("gap");
    }

    // Display size of a column; the expression, if any, gives the value's actual type.
    public static int columnDisplaySize(defColumn column, expBase exp)
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int columnDisplaySize(defDataType dataType, expBase exp)
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int columnDisplaySize(int type, int length, expBase exp)
    {
        throw new UnsupportedOperationException("gap");
    }
}
