package com.taldevex.sql;

// Groups SQL data types into families (2 = exact numeric).
public class sqlFamilyType
{
    public static int getFamily(int type)
    {
        throw new UnsupportedOperationException("gap");
    }
}
