package com.taldevex.util;

import com.taldevex.def.defColumn;
import com.taldevex.def.defDataType;
import com.taldevex.exp.expBase;

// Facts about SQL data types, given as internal type codes.
public class utilSQL
{
    // type code, SQL name, Java class of its values, display size (0: the declared length)
    private static final Object[][] types =
    {
        {1, "CHARACTER", "java.lang.String", 0},
        {12, "VARCHAR", "java.lang.String", 0},
        {124, "LONG VARCHAR", "java.lang.String", 0},
        {2, "NUMERIC", "java.math.BigDecimal", -2},
        {3, "DECIMAL", "java.math.BigDecimal", -2},
        {4, "INTEGER", "java.lang.Integer", 11},
        {5, "SMALLINT", "java.lang.Short", 6},
        {9, "BIGINT", "java.lang.Long", 20},
        {6, "FLOAT", "java.lang.Double", 22},
        {7, "REAL", "java.lang.Float", 13},
        {8, "DOUBLE PRECISION", "java.lang.Double", 22},
        {16, "BOOLEAN", "java.lang.Boolean", 5},
        {91, "DATE", "java.sql.Date", 10},
        {92, "TIME", "java.sql.Time", 8},
        {93, "TIMESTAMP", "java.sql.Timestamp", 29},
        {121, "BINARY", "[B", 0},
        {122, "VARBINARY", "[B", 0},
        {123, "LONG VARBINARY", "[B", 0},
        {30, "BLOB", "java.sql.Blob", 0},
        {40, "CLOB", "java.sql.Clob", 0},
    };

    private static Object[] row(int type)
    {
        // A linear search; a code not in the table gives null.
        for (int i = 0; i < types.length; i++)
        {
            if (((Integer) types[i][0]).intValue() == type)
            {
                return types[i];
            }
        }
        return null;
    }

    // The type codes, in the order above.
    public static int[] getTypeCodes()
    {
        int[] codes = new int[types.length];
        for (int i = 0; i < codes.length; i++)
        {
            codes[i] = ((Integer) types[i][0]).intValue();
        }
        return codes;
    }

    public static String getTypeName(int type)
    {
        Object[] r = row(type);
        // An unknown code is named by its number; 99 gives "99".
        return (r == null) ? String.valueOf(type) : (String) r[1];
    }

    // Name of the Java class holding values of the type.
    public static String getTypeClassName(int type)
    {
        Object[] r = row(type);
        // Values of an unknown type are held as java.lang.Object.
        return (r == null) ? "java.lang.Object" : (String) r[2];
    }

    public static boolean isTypeNumeric(int type)
    {
        // Codes 2 to 9 are NUMERIC, DECIMAL, INTEGER, SMALLINT, FLOAT, REAL, DOUBLE PRECISION and
        // BIGINT.
        return (type >= 2 && type <= 9);
    }

    // Display size of a column, from its declared type.
    public static int columnDisplaySize(defColumn column, expBase exp)
    {
        return columnDisplaySize(column.getColumnType(), column.getColumnLength(), exp);
    }

    public static int columnDisplaySize(defDataType dataType, expBase exp)
    {
        return columnDisplaySize(dataType.getType(), dataType.getLength(), exp);
    }

    // Fixed sizes by type; character and binary types show their length, exact numbers their
    // precision with sign and point.
    public static int columnDisplaySize(int type, int length, expBase exp)
    {
        Object[] r = row(type);
        // An unknown type has size 0, so it shows its declared length.
        int size = (r == null) ? 0 : ((Integer) r[3]).intValue();
        if (size == 0)
        {
            return length;
        }
        // A negative entry adds its magnitude to the length; DECIMAL of length 10 shows 12. A
        // positive entry is fixed, and the length is ignored.
        return (size < 0) ? length - size : size;
    }
}
