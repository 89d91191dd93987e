package com.taldevex.sql;

// Groups SQL data types into families: 1 character, 2 exact numeric, 3 approximate numeric,
// 4 date and time, 5 boolean, 6 binary; 0 for a type of no family.
public class sqlFamilyType
{
    /**
     * Any code not listed, negative ones included, falls to family 0; a type joins a family only
     * by being added to one of these case groups.
     */
    public static int getFamily(int type)
    {
        switch (type)
        {
        case 1:
        case 12:
        case 40:
        case 124:
            return 1;
        case 2:
        case 3:
        case 4:
        case 5:
        case 9:
            return 2;
        case 6:
        case 7:
        case 8:
            return 3;
        case 91:
        case 92:
        case 93:
            return 4;
        case 16:
            return 5;
        case 30:
        case 121:
        case 122:
        case 123:
            return 6;
        default:
            return 0;
        }
    }
}
